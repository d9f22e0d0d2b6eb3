package beans;

/**
 * User data as read from the BD: nombre, clave and email.
 */
public class Usuario {
	
	private String nombre;
	private String clave;
	private String email;
	
	public Usuario(String nombre, String clave, String email) {
		this.nombre = nombre;
		this.clave = clave;
		this.email = email;
	}
	
	public String getNombre() {
		return nombre;
	}
	public String getClave() {
		return clave;
	}
	public String getEmail() {
		return email;
	}
	
}
