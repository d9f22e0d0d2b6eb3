package errores;

/** Excepcion generada cuando un usuario con pocos privilegios intenta
 *  ejecutar una acción excesiva para el mismo.
 */
public class EAcceso extends Exception {
	
	/**
	 * Keeps only the message text; no underlying cause is attached.
	 */
	public EAcceso(String mensaje){
		
		super(mensaje);
	}

}
