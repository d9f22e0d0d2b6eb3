/*
 * Logs in as saweso before each test and exercises subirPlantilla, plantillas, guardarVisibilidad,
 * plantillasTipo and verPlantilla through ClienteHttp. subir is the common path: it posts a small
 * bash script as the file part, together with host, ejecucion busqueda, descripcion and
 * visibilidad fields. The tests then read the result back through the listing actions, or check
 * the file on disk under /etc/saweso/PlantillasEjecucion.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * Template jobs through the servlet.
 */
public class ControladorPlantillasTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own nanoTime-based template
	 * name, and names from earlier runs do not collide.
	 */
	private final String nombre = "limpieza" + System.nanoTime();
	private ClienteHttp admin;

	@Before
	public void entrar() throws Exception {
		admin = ClienteHttp.conSesion("saweso", "saweso");
	}

	/**
	 * host becomes the first directory level and busqueda the second, as the paths checked below
	 * show.
	 */
	private String subir(String host, String fichero, String descripcion, String visibilidad) throws Exception {
		return admin.multipart("subirPlantilla", fichero, "#!/bin/bash\necho hola\n",
				"host", host, "ejecucion", "busqueda", "descripcion", descripcion, "visibilidad", visibilidad);
	}

	@Test
	public void subirPlantillaLaGuardaYLaRegistra() throws Exception {
		assertEquals("Nueva plantilla subida al sistema", subir("servidor", nombre + ".sh", "Borra temporales", "si"));
		assertTrue(new File("/etc/saweso/PlantillasEjecucion/servidor/busqueda/" + nombre + ".sh").isFile());
		// The author is the session user, and visibilidad "si" shows up as the operador group.
		assertTrue(admin.get("accion", "plantillas").contains(nombre + ".sh | servidor | busqueda | saweso | operador"));
	}

	@Test
	public void subirTarGzDesdeRutaWindowsSinVisibilidadQuedaParaProgramador() throws Exception {
		// Only the part after the last backslash of the Windows path is kept, the double extension
		// .tar.gz is accepted, and leaving out visibilidad results in the programador group.
		assertEquals("Nueva plantilla subida al sistema", admin.multipart("subirPlantilla", "C:\\docs\\" + nombre + ".tar.gz", "x",
				"host", "servidor", "ejecucion", "busqueda", "descripcion", "Copia"));
		assertTrue(new File("/etc/saweso/PlantillasEjecucion/servidor/busqueda/" + nombre + ".tar.gz").isFile());
		assertTrue(admin.get("accion", "plantillas").contains(nombre + ".tar.gz | servidor | busqueda | saweso | programador"));
	}

	@Test
	public void subirRechazaLosErroresQueComprueba() throws Exception {
		// The checks run as follows: an empty descripcion, a .txt extension, no extension at all,
		// a host containing path characters, an unwritable host directory, and a duplicate name.
		assertEquals("No se ha especificado la descripción", subir("servidor", nombre + ".sh", "", "si"));
		assertEquals("No se ha especificado un fichero plantilla válido", subir("servidor", nombre + ".txt", "d", "si"));
		assertEquals("No se ha especificado un fichero plantilla válido", subir("servidor", nombre, "d", "si"));
		assertEquals("No se ha especificado un tipo de host o de ejecución válido", subir("../x", nombre + ".sh", "d", "si"));
		// The host ../x is refused before anything is created outside the templates directory.
		assertFalse(new File("/etc/saweso/PlantillasEjecucion/x").exists());
		// equipo passes the host check, but saving fails, and the message names the directory the
		// servlet tried.
		assertEquals("No se ha podido guardar la plantilla en /etc/saweso/PlantillasEjecucion/equipo/busqueda",
				subir("equipo", nombre + ".sh", "d", "si"));
		subir("servidor", nombre + ".sh", "d", "si");
		// A second upload with the same name is refused even with a different visibilidad, and the
		// next line shows that the first record's group is unchanged.
		assertEquals("La plantilla ya existe en la BD, debe poner otro nombre al fichero", subir("servidor", nombre + ".sh", "d", "no"));
		assertTrue(admin.get("accion", "plantillas").contains(nombre + ".sh | servidor | busqueda | saweso | operador"));
	}

	@Test
	public void guardarVisibilidadCambiaElGrupo() throws Exception {
		subir("servidor", nombre + ".sh", "d", "si");
		// The new group arrives in a parameter named visibilidad_ followed by the template name.
		assertEquals("Visibilidad actualizada. Recargue la página para ver los cambios.",
				admin.get("accion", "guardarVisibilidad", "visibilidad_" + nombre + ".sh", "programador"));
		assertTrue(admin.get("accion", "plantillas").contains(nombre + ".sh | servidor | busqueda | saweso | programador"));
	}

	@Test
	public void plantillasTipoMuestraLasDeProgramadorSoloAProgramador() throws Exception {
		// visibilidad "no" puts the -pro template in the programador group, and "si" puts the -ope
		// template in the operador group.
		subir("servidor", nombre + "-pro.sh", "d", "no");
		subir("servidor", nombre + "-ope.sh", "d", "si");
		// Group membership is sent as a parameter named after the group, with the value "on".
		admin.get("accion", "altaUsuario", "nombre", "pro" + nombre, "clave", "c", "email", "e", "programador", "on");
		admin.get("accion", "altaUsuario", "nombre", "ope" + nombre, "clave", "c", "email", "e", "operador", "on");

		String programador = ClienteHttp.conSesion("pro" + nombre, "c").get("accion", "plantillasTipo", "tipo", "servidor", "subtipo", "busqueda");
		assertTrue(programador.contains(nombre + "-pro.sh | servidor | busqueda | saweso | programador"));
		assertTrue(programador.contains(nombre + "-ope.sh"));
		// The operador user gets only the operador template, while the programador user above sees
		// both.
		String operador = ClienteHttp.conSesion("ope" + nombre, "c").get("accion", "plantillasTipo", "tipo", "servidor", "subtipo", "busqueda");
		assertFalse(operador.contains(nombre + "-pro.sh"));
		assertTrue(operador.contains(nombre + "-ope.sh | servidor | busqueda | saweso | operador"));
	}

	@Test
	public void verPlantillaEnvuelveLaDescripcionSinPerderLetras() throws Exception {
		// The 60-letter word is expected to split into 50 and 10 letters, the 49-letter word to
		// sit on its own line, and the accented words to stay whole.
		String x = "x".repeat(60), y = "y".repeat(49);
		subir("servidor", nombre + ".sh", x + " " + y + " caché y añadidos", "si");
		String plantilla = admin.get("accion", "verPlantilla", "nombre", nombre + ".sh");
		assertTrue(plantilla.contains("Autor: saweso"));
		assertTrue(plantilla.endsWith("Descripción: " + "x".repeat(50) + "\n" + "x".repeat(10) + "\n" + y + "\ncaché y añadidos"));
		// Without .sh the name matches no template.
		assertEquals("La plantilla especificada (" + nombre + ") no existe", admin.get("accion", "verPlantilla", "nombre", nombre));
	}

}
