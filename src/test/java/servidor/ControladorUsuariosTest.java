/*
 * Logs in as saweso before each test and drives login, altaUsuario, editarUsuario, existeUsuario
 * and verUsuario through ClienteHttp. Results are read back through verUsuario and existeUsuario,
 * and through the status code ClienteHttp keeps in estado. alta builds the altaUsuario query from
 * a name, a clave, an email derived from the name, and one name=on pair for each group. The last
 * test counts MariaDB connections before and after repeating every action ten times, including
 * failing calls, to expose connections left open.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Login and the user jobs through the servlet, and that no job leaves a database connection open.
 */
public class ControladorUsuariosTest {

	/**
	 * Built again for each test, so every test works with a user name that no earlier run has
	 * used.
	 */
	private final String nombre = "usu" + System.nanoTime();
	private ClienteHttp admin;

	@Before
	public void entrar() throws Exception {
		admin = ClienteHttp.conSesion("saweso", "saweso");
	}

	private String alta(String nombre, String clave, String... grupos) throws Exception {
		List<String> parametros = new ArrayList<>(List.of("accion", "altaUsuario", "nombre", nombre, "clave", clave, "email", nombre + "@ej.es"));
		for (String grupo : grupos) {
			parametros.add(grupo);
			parametros.add("on");
		}
		// Flattened into the name/value pairs that get expects.
		return admin.get(parametros.toArray(new String[0]));
	}

	@Test
	public void loginGuardaElUsuarioEnLaSesion() throws Exception {
		// Logging in again on an already logged-in session still succeeds, and the session stays
		// usable.
		assertEquals("Sesión iniciada: saweso", admin.get("accion", "login", "nombre", "saweso", "clave", "saweso"));
		assertEquals("Usuario encontrado: saweso", admin.get("accion", "existeUsuario", "nombre", "saweso"));
	}

	@Test
	public void loginRechazaLaClaveConOtrasMayusculas() throws Exception {
		// conSesion ignores the login reply, so the failed login shows only as the 401 returned
		// for the next action.
		ClienteHttp cliente = ClienteHttp.conSesion("saweso", "SAWESO");
		assertEquals("Debe iniciar sesión", cliente.get("accion", "existeUsuario", "nombre", "saweso"));
		assertEquals(401, cliente.estado);
	}

	@Test
	public void sinSesionNoSeAtiendeNingunaAccion() throws Exception {
		ClienteHttp cliente = new ClienteHttp();
		assertEquals("Debe iniciar sesión", cliente.get("accion", "altaUsuario", "nombre", nombre, "clave", "c", "email", "e"));
		assertEquals(401, cliente.estado);
		// The admin's check confirms that the unauthenticated alta stored nothing.
		assertEquals("El nombre de usuario especificado (" + nombre + ") no existe",
				admin.get("accion", "existeUsuario", "nombre", nombre));
	}

	@Test
	public void altaConGruposYConsulta() throws Exception {
		// The Grupo lines come back in the order gestor, programador.
		assertEquals("Usuario dado de alta en los grupos especificados", alta(nombre, "c1", "gestor", "programador"));
		assertEquals("Nombre: " + nombre + "\nEmail: " + nombre + "@ej.es\nGrupo: gestor\nGrupo: programador",
				admin.get("accion", "verUsuario", "nombre", nombre));
	}

	@Test
	public void altaSinGrupoQuedaComoOperador() throws Exception {
		assertEquals("Usuario dado de alta con el perfil más basico: operador", alta(nombre, "c1"));
		assertEquals("Nombre: " + nombre + "\nEmail: " + nombre + "@ej.es\nGrupo: operador",
				admin.get("accion", "verUsuario", "nombre", nombre));
	}

	@Test
	public void altaRechazaNombreVacioOExistenteYClaveVacia() throws Exception {
		// An empty name and an existing name give the same message, an empty clave gets its own
		// message, and verUsuario then shows that nothing was stored.
		assertEquals("El nombre de usuario ya existe o esta vacío", alta("", "c1"));
		assertEquals("El nombre de usuario ya existe o esta vacío", alta("saweso", "c1"));
		assertEquals("Clave o email vacios", alta(nombre, ""));
		assertEquals("El nombre de usuario especificado (" + nombre + ") no existe",
				admin.get("accion", "verUsuario", "nombre", nombre));
	}

	@Test
	public void editarCambiaLosGrupos() throws Exception {
		alta(nombre, "c1", "gestor", "programador");
		assertEquals("Usuario actualizado correctamente", admin.get("accion", "editarUsuario", "nombre", nombre,
				"clave", "c2", "email", "nuevo@ej.es", "operador", "on"));
		// Editing replaces the groups rather than adding to them: only operador remains.
		assertEquals("Nombre: " + nombre + "\nEmail: nuevo@ej.es\nGrupo: operador",
				admin.get("accion", "verUsuario", "nombre", nombre));
	}

	@Test
	public void editarRechazaUnUsuarioQueNoExiste() throws Exception {
		assertEquals("El nombre de usuario que desea actualizar no existe",
				admin.get("accion", "editarUsuario", "nombre", nombre, "clave", "c", "email", "e"));
	}

	@Test
	public void lasAccionesCierranSusConexiones() throws Exception {
		alta(nombre, "c1");
		// The baseline is taken after one alta, so every alta in the loop takes the already-exists
		// path.
		int antes = conexionesAbiertas();
		for (int i = 0; i < 10; i++) {
			alta(nombre, "c1");
			admin.get("accion", "editarUsuario", "nombre", nombre, "clave", "c", "email", "e");
			admin.get("accion", "existeUsuario", "nombre", nombre);
			admin.get("accion", "verUsuario", "nombre", nombre);
			admin.get("accion", "plantillas");
			// guardarVisibilidad with no parameters and subirPlantilla with an empty descripcion
			// also run their error paths.
			admin.get("accion", "guardarVisibilidad");
			admin.get("accion", "plantillasTipo", "tipo", "servidor", "subtipo", "busqueda");
			admin.multipart("subirPlantilla", "p.sh", "", "host", "servidor", "ejecucion", "busqueda", "descripcion", "");
			admin.multipart("ejecutar", "ips.txt", "1.2.3.4\n", "PlantillaSeleccionada", "plantilla1");
		}
		int despues = conexionesAbiertas();
		// Ten rounds of nine requests make 90 calls; a margin under 5 tolerates unrelated
		// connections, while leaking even one connection per round would exceed it.
		assertTrue(antes + " -> " + despues, despues < antes + 5);
	}

	/**
	 * Open connections plus those that the driver closed only when their object was collected,
	 * which MariaDB counts as aborted, so a leak shows even after the garbage collector has run.
	 */
	private static int conexionesAbiertas() throws Exception {
		GestorBD gestor = new GestorBD();
		try {
			// Adds the value column of both status rows: connected threads plus aborted clients.
			ResultSet rs = gestor.accesoBD.SELECT("SHOW GLOBAL STATUS WHERE Variable_name IN ('Threads_connected', 'Aborted_clients')");
			int total = 0;
			while (rs.next()) total += rs.getInt(2);
			return total;
		} finally {
			// Closes its own connection even when the query fails, so measuring adds no leak.
			gestor.desconectarBD();
		}
	}

}
