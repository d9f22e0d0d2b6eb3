package servidor;

import beans.Usuario;

import errores.EAplicacion;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * User registration and lookup on top of GestorBD. Every failure surfaces as EAplicacion carrying
 * only the original message.
 */
public class GestorUsuariosGrupos {
	
	/**
	 * Permite guardar en la BD al usuario y asignarlo
	 * a los grupos especificados.
	 * Necesita la request, el context, y el usuario con el nombre, clave 
	 * y email.
	 * Si todo ha ido bien devuelve un String con el mensaje adecuado si no 
	 * lanza una excepción.

	 */
	public String alta(HttpServletRequest request, ServletContext context,  Usuario user) throws EAplicacion{
		String mensaje = "";
		boolean administrador = false;
		boolean gestor = false;
		boolean programador = false;
		boolean operador = false;
		
		
		GestorBD gestorbd = null;
		try {
			
			// The BD lookup runs before the empty-name test, so an empty name is still queried. A
			// null name, clave or email throws and becomes EAplicacion.
			gestorbd = new GestorBD();
			
			// Comprobar si el usuario ya existe en la BD o si es vacío
			if (gestorbd.existeUsuario(user.getNombre()) || user.getNombre().isEmpty()){

				System.out.println("El nombre de usuario ya existe o esta vacío");
				mensaje = "El nombre de usuario ya existe o esta vacío";

				return mensaje;

			}
			
			// Comprobar si el usuario especificó una clave y un email válidos
			if (user.getClave().isEmpty() || user.getEmail().isEmpty()){
				
				System.out.println("Clave o email vacios");
				mensaje = "Clave o email vacios";

				return mensaje;
			}
			
			// Comprobar si se seleccionó algún grupo y asignar los grupos especificados
			// O asignar al perfil más básico si no especificó ninguno
			if(request.getParameter("administrador") != null){
			     administrador = true;
			}
			if (request.getParameter("gestor") != null){
			     gestor = true;
			}
			if (request.getParameter("programador") != null){
			     programador = true;
			}
			if (request.getParameter("operador") != null){
			     operador = true;
			}
			
			// Si el usuario no especificó ningún grupo, asignar el perfil más básico: "operador"
			if (!administrador && !gestor && !programador && !operador){
				operador = true;
				
				gestorbd.altaUsuario(user.getNombre(), user.getClave(), user.getEmail(), administrador, gestor, programador, operador);

				System.out.println("Usuario dado de alta con el perfil más basico: operador " + user.getNombre() + user.getEmail());
				mensaje = "Usuario dado de alta con el perfil más basico: operador";
			    
				return mensaje;

			} else {

				// Dar de alta al usuario en la BD
				gestorbd.altaUsuario(user.getNombre(), user.getClave(), user.getEmail(), administrador, gestor, programador, operador);

				System.out.println("Usuario dado de alta en los grupos especificados: " + user.getNombre() + user.getEmail() + administrador + gestor + programador + operador);
				mensaje = "Usuario dado de alta en los grupos especificados";
	
				return mensaje;
	
			}
			

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestorbd != null) gestorbd.desconectarBD();
		}

	}

	/**
	 * Permite consultar si un usuario existe o no. Devuelve un mensaje
	 * indicando si se encontró el usuario. Si falla lanza una excepción.

	 */
	public String existeUsuario (String nombre) throws EAplicacion {
		// Returns a message in every case, and only BD errors throw. An empty name is answered
		// without a lookup.
		String mensaje = "";
		
		GestorBD gestorbd = null;
		try{
			
			gestorbd = new GestorBD();
			
			if ((nombre.isEmpty() )){

				System.out.println("Especifique un nombre de usuario a buscar");
				mensaje = "Especifique un nombre de usuario a buscar";

				return mensaje;

			}
			
			if ((gestorbd.existeUsuario(nombre) == false)|| (nombre.isEmpty()) ){

				System.out.println("El nombre de usuario especificado no existe");
				mensaje = "El nombre de usuario especificado (" + nombre + ") no existe";

				return mensaje;

			}
				
			System.out.println("Usuario encontrado: " + nombre);
			mensaje = "Usuario encontrado: " + nombre;

			return mensaje;
			
			
			
		}catch (Exception e){
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestorbd != null) gestorbd.desconectarBD();
		}
		
		
	}
	
	/**
	 * Permite obtener el bean del usuario con el nombre de usuario especificado. 
	 * Si todo ha ido bien devuelve un bean Usuario y si no 
	 * lanza una excepción.

	 */
	public Usuario getUsuario(String nombre) throws EAplicacion {
		// Returns null rather than throwing for an empty or unknown name, so callers must check
		// for it.
		Usuario user = null;
		GestorBD gestorbd = null;
		try{
			
			gestorbd = new GestorBD();
			
			if (nombre.isEmpty() || (gestorbd.existeUsuario(nombre) == false)){
				return user;
			}

			user = gestorbd.getUsuario(nombre);
			
			System.out.println("GestorUsuariosGrupos - getUsuario:" + user.getNombre() 
					+ user.getEmail());
			
			
		}catch (Exception e){
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestorbd != null) gestorbd.desconectarBD();
		}
		return user;
	}
	
	
	/**
	 * Permite obtener la lista de grupos a los que pertenece un usuario.
	 * Si todo ha ido bien devuelve un array de String y si no 
	 * lanza una excepción.

	 */
	public String[] getGrupos(String nombre) throws EAplicacion {
		// Returns null for an empty or unknown name, as getUsuario does.
		String[] grupos = null;
		GestorBD gestorbd = null;
		try{
			
			gestorbd = new GestorBD();
			
			if (nombre.isEmpty() || (gestorbd.existeUsuario(nombre) == false)){
				return grupos;
			}

			grupos = gestorbd.getGrupos(nombre);
			
			System.out.println("GestorUsuariosGrupos - getGrupos:" + grupos);
			
			
		}catch (Exception e){
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestorbd != null) gestorbd.desconectarBD();
		}
		return grupos;
	}
	
	
	/**
	 * Permite modificar en la BD los datos del usuario y 
	 * por tanto asignarlo a los nuevos grupos especificados.
	 * Necesita la request, el context, y el usuario con el nombre, clave 
	 * y email.
	 * Si todo ha ido bien devuelve un String con el mensaje adecuado si no 
	 * lanza una excepción.
	 */
	public String editar(HttpServletRequest request, ServletContext context,  Usuario user) throws EAplicacion{
		// Runs the same checks as alta, but the user must already exist. The stored groups are
		// replaced by exactly those sent, and clave and email must be sent again even if
		// unchanged.
		String mensaje = "";
		boolean administrador = false;
		boolean gestor = false;
		boolean programador = false;
		boolean operador = false;
		
		
		GestorBD gestorbd = null;
		try {
			
			gestorbd = new GestorBD();
			

			// Comprobar si el usuario existe en la BD o es vacío
			if (!gestorbd.existeUsuario(user.getNombre()) || user.getNombre().isEmpty()){

				System.out.println("El nombre de usuario que desea actualizar no existe");
				mensaje = "El nombre de usuario que desea actualizar no existe";

				return mensaje;

			}
			
			// Comprobar si el usuario especificó una clave y un email válidos
			if (user.getClave().isEmpty() || user.getEmail().isEmpty()){
				
				System.out.println("Clave o email vacios");
				mensaje = "Clave o email vacios";

				return mensaje;
			}
			
			// Comprobar si se seleccionó algún grupo y asignar los grupos especificados
			// O asignar al perfil más básico si no especificó ninguno
			if(request.getParameter("administrador") != null){
			     administrador = true;
			}
			if (request.getParameter("gestor") != null){
			     gestor = true;
			}
			if (request.getParameter("programador") != null){
			     programador = true;
			}
			if (request.getParameter("operador") != null){
			     operador = true;
			}
			
			// Si el usuario no especificó ningún grupo, asignar el perfil más básico: "operador"
			if (!administrador && !gestor && !programador && !operador){
				operador = true;
				
				gestorbd.updateUsuario(user.getNombre(), user.getClave(), user.getEmail(), administrador, gestor, programador, operador);

				System.out.println("Usuario actualizado correctamente y asignado al perfil más basico: operador " + user.getNombre() + user.getEmail());
				mensaje = "Usuario actualizado correctamente y asignado al perfil más basico: operador";
			    
				return mensaje;

			} else {

				// Actualizar al usuario en la BD
				gestorbd.updateUsuario(user.getNombre(), user.getClave(), user.getEmail(), administrador, gestor, programador, operador);

				System.out.println("Usuario actualizado correctamente: " + user.getNombre() + user.getEmail() + administrador + gestor + programador + operador);
				mensaje = "Usuario actualizado correctamente";
	
				return mensaje;
	
			}
			

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestorbd != null) gestorbd.desconectarBD();
		}

	}
	
}
