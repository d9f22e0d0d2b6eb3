/*
 * Runs a fixed sequence of GestorBD calls against the database and prints each result to the
 * console with a label describing the case. The calls cover checkLogin, getGrupos, altaPlantilla,
 * existePlantilla, ObtenerPlantillas, getPlantilla, altaHostEjecucion, ObtenerEjecuciones and
 * getEjecucionHost. The order matters because the existePlantilla checks query names that the
 * earlier altaPlantilla calls just used, so their output depends on what those calls did. Any
 * exception raised along the way ends the run and is rethrown as EAplicacion.
 */
package servidor;

import beans.Ejecucion;
import beans.Plantilla;

import errores.EAplicacion;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Clase insegura para realizar testing de los metodos del servidor
 * 
 */
public class Testing {

	public static void main(String[] args) throws EAplicacion {

		try {

			// One GestorBD instance is created up front and shared by every check below.
			GestorBD gestorBD = new GestorBD();

			System.out.println("\nMétodo checkLogin");
			// The login cases differ only in the letter case of the user or password, or in empty
			// strings, so the printed results show how checkLogin treats case and blanks.
			System.out.println("Login correcto (saweso, saweso): "
					+ gestorBD.checkLogin("saweso", "saweso"));
			System.out.println("Login incorrecto (Saweso, saweso): "
					+ gestorBD.checkLogin("Saweso", "saweso"));
			System.out.println("Login incorrecto (saweso, saWeso): "
					+ gestorBD.checkLogin("saweso", "saWeso"));
			System.out.println("Login incorrecto (saweso, ): "
					+ gestorBD.checkLogin("saweso", ""));
			System.out.println("Login en blanco ( , ): "
					+ gestorBD.checkLogin("", ""));
					
			System.out.println("\nMétodo getGrupos");
			// The same print loop is repeated below for several user names, each on the array that
			// getGrupos returns for that name.
			String[] grupos = gestorBD.getGrupos("o");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'o' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("p");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'p' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("g");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'g' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("a");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'a' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("indi");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'indi' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("saweso");
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				if (grupo != "-") {
					System.out
							.println("Usuario con nombre 'saweso' pertenece al grupo: "
									+ grupo);
				}
			}
			grupos = gestorBD.getGrupos("noexiste");
			// For the nonexistent user the loop has no filter, so every element returned is
			// printed.
			for (int i = 0; i < grupos.length; i++) {
				String grupo = grupos[i];
				System.out
						.println("Usuario inexistente con nombre 'noexiste' pertenece al grupo: "
								+ grupo);
			}

			System.out.println("\nMétodo altaPlantilla");
			// The third call reuses the name plantilla1 with identical arguments, and the fourth
			// reuses it with a different last argument, so the output shows how duplicate names
			// are reported.
			System.out.println("Alta de nueva plantilla (nombre): "
							+ gestorBD.altaPlantilla("nombre", "tipo", "subtipo",
									"autor", "descripcion", "operador"));
			System.out.println("Alta de nueva plantilla (plantilla1): "
							+ gestorBD.altaPlantilla("plantilla1", "tipo", "subtipo",
									"autor", "descripcion", "operador"));
			System.out.println("Alta de plantilla cuyo nombre ya existe (plantilla1): "
							+ gestorBD.altaPlantilla("plantilla1", "tipo", "subtipo",
									"autor", "descripcion", "operador"));
			System.out.println("Alta de plantilla cuyo nombre ya existe (plantilla1): "
							+ gestorBD.altaPlantilla("plantilla1", "tipo", "subtipo",
									"autor", "descripcion", "programador"));
			System.out.println("Alta de nueva plantilla (plantilla2): "
							+ gestorBD.altaPlantilla("plantilla2", "tipo", "subtipo",
									"autor", "descripcion", "programador"));
			
			System.out.println("\nMétodo existePlantilla");
			// The names checked include ones passed to altaPlantilla above, others not created
			// here, and a single space.
			System.out.println("¿Existe plantilla 'nombre'?: "
							+ gestorBD.existePlantilla("nombre"));
			System.out.println("¿Existe plantilla 'plantilla1'?: "
							+ gestorBD.existePlantilla("plantilla1"));
			System.out.println("¿Existe plantilla 'plantilla2'?: "
							+ gestorBD.existePlantilla("plantilla2"));
			System.out.println("¿Existe plantilla 'plantilla3'?: "
							+ gestorBD.existePlantilla("plantilla3"));
			System.out.println("¿Existe plantilla 'plantilla4'?: "
							+ gestorBD.existePlantilla("plantilla4"));
			System.out.println("¿Existe plantilla ' '?: "
							+ gestorBD.existePlantilla(" "));
			
			System.out.println("\nMétodo ObtenerPlantillas");
			// A raw Iterator is reused for both the Plantilla and the Ejecucion lists, which is
			// why each element needs a cast.
			Iterator i = null;
			ArrayList<Plantilla> plantillas = gestorBD.ObtenerPlantillas("servidor", "busqueda", true);		
			i = plantillas.iterator();
			while(i.hasNext()){
				Plantilla plantillaux = (Plantilla) i.next();
				System.out.println(plantillaux.getNombre());
			}
			plantillas = gestorBD.ObtenerPlantillas("equipo", "recoleccion", true);		
			i = plantillas.iterator();
			while(i.hasNext()){
				Plantilla plantillaux = (Plantilla) i.next();
				System.out.println(plantillaux.getNombre());
			}
			
			System.out.println("\nMétodo getPlantilla");
			System.out.println(gestorBD.getPlantilla("sawe.sh"));
			System.out.println(gestorBD.getPlantilla("plantilla4"));

			System.out.println("\nMétodo altaHostEjecucion");
			// The second address is registered twice in a row, so the third line shows the result
			// for a repeated host.
			System.out.println(gestorBD.altaHostEjecucion("192.168.1.100", 1));
			System.out.println(gestorBD.altaHostEjecucion("192.168.2.250", 1));
			System.out.println(gestorBD.altaHostEjecucion("192.168.2.250", 1));

			System.out.println("\nMétodo ObtenerEjecuciones");
			ArrayList<Ejecucion> ejecuciones = gestorBD.ObtenerEjecuciones("p");		
			i = ejecuciones.iterator();
			while(i.hasNext()){
				Ejecucion ejecucionaux = (Ejecucion) i.next();
				System.out.println("CODIGO: " + ejecucionaux.getCodigo() + " ESTADO: " + ejecucionaux.getEstado());
			}
			
			System.out.println("\nMétodo getEjecucionHost");
			// Each row of the returned list is read as another list whose index 0 is printed as
			// the host and index 1 as the state; a row with fewer than two elements throws
			// IndexOutOfBoundsException, which ends up in the catch below.
			ArrayList matrix = gestorBD.getEjecucionHost("1");
			for (int a = 0; a < matrix.size(); a++) {
				System.out.println("HOST: " + ((ArrayList)matrix.get(a)).get(0) + " ESTADO: " + ((ArrayList)matrix.get(a)).get(1));
			}
		
		} catch (Exception e) {
			// Only the message is kept, so the original exception type and stack trace are lost,
			// and runtime exceptions are wrapped the same way.
			throw new EAplicacion(e.getMessage());
		}

	}

}
