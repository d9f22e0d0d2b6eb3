package errores;

/** Excepcion genérica de la aplicacion.
 * 
 */
public class EAplicacion extends Exception {
	
	/**
	 * Keeps only the message text; no underlying cause is attached.
	 */
	public EAplicacion(String mensaje){

		super(mensaje);

	}

}
