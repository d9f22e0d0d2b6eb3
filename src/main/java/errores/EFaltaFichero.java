package errores;

/** Excepcion que se dispara cuando el fichero especificado
 *  por el usuario no existe.
 */
public class EFaltaFichero extends Exception {
	
	/**
	 * Keeps only the message text; no underlying cause is attached.
	 */
	public EFaltaFichero(String mensaje){
		
		super(mensaje);
	}

}
