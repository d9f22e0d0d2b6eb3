package servidor;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Runs the console program against the database that setup.sh prepares.
 */
public class TestingTest {

	@Test
	public void mainPruebaLoginsPlantillasYHosts() throws Exception {
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(salida, true, "UTF-8"));
		try {
			Testing.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		String texto = salida.toString("UTF-8");
		assertTrue(texto.contains("Login correcto (saweso, saweso): true"));
		assertTrue(texto.contains("Login incorrecto (Saweso, saweso): false"));
		assertTrue(texto.contains("Login incorrecto (saweso, saWeso): false"));
		assertTrue(texto.contains("Login en blanco ( , ): false"));
		assertTrue(texto.contains("Usuario con nombre 'saweso' pertenece al grupo: administrador"));
		assertTrue(texto.contains("¿Existe plantilla 'plantilla2'?: true"));
		assertTrue(texto.contains("¿Existe plantilla 'plantilla3'?: false"));
		assertTrue(texto.contains("HOST: 192.168.1.100 ESTADO: INICIO"));
		assertTrue(texto.contains("HOST: 192.168.2.250 ESTADO: INICIO"));

		// Testing registers its hosts under execution 1 even when it does not exist yet; they are
		// removed then, so that a later launch numbered 1 holds only its own hosts.
		GestorBD gestor = new GestorBD();
		PreparedStatement ps = gestor.accesoBD.getConnection().prepareStatement(
				"DELETE FROM ejecucionhost WHERE ejecucion=1 AND host IN (?, ?) AND NOT EXISTS (SELECT * FROM ejecucion WHERE codigo=1)");
		ps.setString(1, "192.168.1.100");
		ps.setString(2, "192.168.2.250");
		ps.executeUpdate();
		gestor.desconectarBD();
	}

}
