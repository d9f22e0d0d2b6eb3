/*
 * Logs in as saweso before each test and drives the ejecutar, ejecuciones and verEjecucion actions
 * through ClienteHttp, checking only what the servlet sends back. lanzar is the shared path: it
 * posts an ips file with a template name and returns the execution code taken from the reply, and
 * later requests use that code to look the execution up. One test also writes host states straight
 * into ejecucionhost through a GestorBD connection before reading the counts.
 */
package servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.PreparedStatement;

import org.junit.Before;
import org.junit.Test;

/**
 * Execution jobs through the servlet. GestorBD finds a new execution by its second, so every
 * launch waits more than a second.
 */
public class ControladorEjecucionesTest {

	/**
	 * A new logged-in client for each test, so each test has its own session cookie.
	 */
	private ClienteHttp admin;

	@Before
	public void entrar() throws Exception {
		admin = ClienteHttp.conSesion("saweso", "saweso");
	}

	private static String lanzar(ClienteHttp cliente, String ips) throws Exception {
		// Waits 1100 ms, a little more than the second the class comment requires, before every
		// launch, including the first in a test, because another test may have launched just
		// before.
		Thread.sleep(1100);
		// The ips text goes in as the fichero part, and the template name goes in the
		// PlantillaSeleccionada field.
		String respuesta = cliente.multipart("ejecutar", "ips.txt", ips, "PlantillaSeleccionada", "recolección.sh");
		// The reply is also the failure message, so a rejected launch shows the servlet's own
		// error text.
		assertTrue(respuesta, respuesta.startsWith("Ejecución lanzada con codigo: "));
		// Everything after the fixed prefix is the code, already trimmed by ClienteHttp; for
		// example, a reply ending in 42 gives "42".
		return respuesta.substring("Ejecución lanzada con codigo: ".length());
	}

	@Test
	public void ejecutarRegistraLosHostsYLanzaElMotor() throws Exception {
		String codigo = lanzar(admin, "192.168.1.10\n10.0.0.7\n172.20.3.4\n");
		String vista = admin.get("accion", "verEjecucion", "codigo", codigo);
		// The expected host order is not the file order but the string order of the addresses, and
		// each host is in state INICIO with null informe, resultados and log.
		assertTrue(vista.startsWith("10.0.0.7 | INICIO | null | null | null\n172.20.3.4 | INICIO | null | null | null\n"
				+ "192.168.1.10 | INICIO | null | null | null\nTotal: 3\n"));
		// Polls up to 50 times at 200 ms, about ten seconds, because the log line appears only
		// after ejecutar has already replied.
		for (int i = 0; i < 50 && !vista.contains("Ejecución recibida"); i++) {
			Thread.sleep(200);
			vista = admin.get("accion", "verEjecucion", "codigo", codigo);
		}
		assertTrue(vista, vista.contains("Ejecución recibida por el sustituto del motor"));
	}

	@Test
	public void ejecucionesMuestraTodasAlAdministradorYLasPropiasAlResto() throws Exception {
		// The nanoTime suffix gives a user name that earlier runs against the same database have
		// not used.
		String operador = "ope" + System.nanoTime();
		admin.get("accion", "altaUsuario", "nombre", operador, "clave", "c", "email", "e");
		String deAdmin = lanzar(admin, "192.168.1.10\n");
		String deOperador = lanzar(ClienteHttp.conSesion(operador, "c"), "192.168.1.11\n");

		String todas = admin.get("accion", "ejecuciones");
		// The leading newline anchors deAdmin at the start of a line, so a code such as 5 cannot
		// match the end of 15.
		assertTrue(todas.contains("\n" + deAdmin + " | ") && todas.contains(deOperador + " | "));
		String propias = ClienteHttp.conSesion(operador, "c").get("accion", "ejecuciones");
		// matches must cover the whole trimmed body, so the operator's listing holds exactly one
		// line: the code, a yyyy-mm-dd date, the template and EJECUTANDO.
		assertTrue(propias.matches(deOperador + " \\| \\d{4}-\\d\\d-\\d\\d \\| recolección\\.sh \\| EJECUTANDO"));
	}

	@Test
	public void verEjecucionCuentaLosHostsPorEstado() throws Exception {
		String codigo = lanzar(admin, "192.168.5.1\n192.168.5.2\n192.168.5.3\n192.168.5.4\n");
		GestorBD gestor = new GestorBD();
		// Uses the public accesoBD connection to change rows directly, outside the servlet.
		PreparedStatement ps = gestor.accesoBD.getConnection().prepareStatement(
				"UPDATE ejecucionhost SET estado=? WHERE ejecucion=? AND host=?");
		String[][] estados = { { "FIN", "192.168.5.1" }, { "NO FIN", "192.168.5.2" }, { "NO EJECUTADO", "192.168.5.3" } };
		for (String[] estado : estados) {
			ps.setString(1, estado[0]);
			ps.setString(2, codigo);
			ps.setString(3, estado[1]);
			ps.executeUpdate();
		}
		gestor.desconectarBD();
		// With one host in each of FIN, NO FIN, NO EJECUTADO and INICIO, the servlet must report 4
		// in total, 2 executed, 1 pending and 1 finished.
		assertTrue(admin.get("accion", "verEjecucion", "codigo", codigo)
				.contains("Total: 4\nEjecutados: 2\nPendientes: 1\nFinalizados: 1\n"));
	}

	@Test
	public void ejecutarRechazaLosErroresQueComprueba() throws Exception {
		String antes = admin.get("accion", "ejecuciones");
		// The out-of-range octet and the blank line are both reported, the blank one as an empty
		// entry, while the valid lines are not listed.
		assertEquals("Existen las siguientes ips incorrectas en el fichero de ips: [192.168.1.300, ]",
				admin.multipart("ejecutar", "ips.txt", "192.168.1.10\n192.168.1.300\n\n10.0.0.7\n", "PlantillaSeleccionada", "plantilla1"));
		assertEquals("No se ha especificado una dirección ip de firewall correcta, vuelva a intentarlo",
				admin.multipart("ejecutar", "ips.txt", "192.168.1.10\n", "PlantillaSeleccionada", "plantilla1", "ipf0", "172.40.1.1"));
		assertEquals("No se ha especificado la plantilla que se desea ejecutar, vuelva a intentarlo",
				admin.multipart("ejecutar", "ips.txt", "192.168.1.10\n"));
		assertEquals("No se ha especificado el fichero de ips, vuelva a intentarlo",
				admin.multipart("ejecutar", null, null, "PlantillaSeleccionada", "plantilla1"));
		// The listings before and after are equal, so none of the four rejected requests created
		// an execution.
		assertEquals(antes, admin.get("accion", "ejecuciones"));
	}

}
