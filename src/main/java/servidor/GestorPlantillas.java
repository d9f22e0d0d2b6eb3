package servidor;

import beans.Plantilla;

import errores.EAplicacion;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads and updates template visibility through GestorBD.
 */
public class GestorPlantillas {


	/**
	 * Obtiene todas las plantillas registradas en la BD.
	 * Devuelve un arraylist con todas las plantillas de ejecucion en el
	 * sistema. Si todo ha ido bien devuelve un ArrayList de Plantillas si no
	 * lanza una excepcion.
	 */
	public ArrayList<Plantilla> getPlantillas() throws EAplicacion {

		// Failures become EAplicacion, keeping only the message.
		GestorBD gestor = null;
		try {
			gestor = new GestorBD();
			ArrayList<Plantilla> plantillas = gestor.ObtenerPlantillas();
			return plantillas;

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestor != null) gestor.desconectarBD();
		}

	}
	
	/**
	 * Guarda la visibilidad de las plantillas en la BD.
	 * 
	 * @param HttpServletRequest
	 * @return String: un string con el mensaje a mostrar al usuario.
	 */
	public String guardar(HttpServletRequest request, ServletContext context) throws EAplicacion {

		String mensaje = "";
		GestorBD gestor = null;
		try {
			
			// Each template is updated from the parameter "visibilidad_" plus its name, e.g.
			// visibilidad_backup.sh. A missing parameter leaves that template unchanged, and the
			// value goes to the BD as sent.
			gestor = new GestorBD();

			
			Iterator<Plantilla> i = null;
			ArrayList<Plantilla> plantillas = gestor.ObtenerPlantillas();
			i = plantillas.iterator();
			

			
			// Mientras haya plantillas...
			if (i.hasNext()){
		
				while (i.hasNext()){	
					Plantilla actual = i.next();
					String visibilidad = request.getParameter("visibilidad_"
							+ actual.getNombre());
					
					if(visibilidad != null) 
						gestor.updateGrupoPlantilla(actual.getNombre(), visibilidad);

				}
			     
				// Reported whenever at least one template exists, even if no parameter matched.
				System.out.println("Visibilidad actualizada");
				mensaje = "Visibilidad actualizada. Recargue la página para ver los cambios.";
				
				return mensaje;

			} else{

				System.out.println("No existen plantillas a actualizar");
				mensaje = "No existen plantillas a actualizar";
				
				return mensaje;
	
			}
			

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestor != null) gestor.desconectarBD();
		}

	}
}
