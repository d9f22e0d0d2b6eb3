package servidor;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Test helper: serves Controlador once per test run in an embedded Jetty, against the database
 * that setup.sh prepares, and sends it real HTTP requests. Each instance keeps its own session.
 */
public class ClienteHttp {

	private static URI controlador;

	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	public int estado;

	public static synchronized URI controlador() throws Exception {
		if (controlador == null) {
			Server servidor = new Server(0);
			ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
			contexto.addServlet(Controlador.class, "/Controlador");
			servidor.setHandler(contexto);
			servidor.start();
			controlador = servidor.getURI().resolve("/Controlador");
		}
		return controlador;
	}

	/** A client whose session has logged in with that name and clave. */
	public static ClienteHttp conSesion(String nombre, String clave) throws Exception {
		ClienteHttp cliente = new ClienteHttp();
		cliente.get("accion", "login", "nombre", nombre, "clave", clave);
		return cliente;
	}

	/** GET with the given parameter names and values, in pairs; returns the body. */
	public String get(String... parametros) throws Exception {
		StringBuilder consulta = new StringBuilder();
		for (int i = 0; i < parametros.length; i += 2) {
			consulta.append(i == 0 ? "?" : "&").append(parametros[i]).append("=")
					.append(URLEncoder.encode(parametros[i + 1], StandardCharsets.UTF_8));
		}
		return enviar(HttpRequest.newBuilder(URI.create(controlador() + consulta.toString())).GET());
	}

	/**
	 * Multipart POST of the form fields (names and values, in pairs) and one file part, with the
	 * action in the query string; a null fichero sends no file part.
	 */
	public String multipart(String accion, String fichero, String contenido, String... campos) throws Exception {
		String limite = "----limite" + System.nanoTime();
		StringBuilder cuerpo = new StringBuilder();
		for (int i = 0; i < campos.length; i += 2) {
			cuerpo.append("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + campos[i] + "\"\r\n\r\n"
					+ campos[i + 1] + "\r\n");
		}
		if (fichero != null) {
			cuerpo.append("--" + limite + "\r\nContent-Disposition: form-data; name=\"fichero\"; filename=\"" + fichero
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + contenido + "\r\n");
		}
		cuerpo.append("--" + limite + "--\r\n");
		return enviar(HttpRequest.newBuilder(URI.create(controlador() + "?accion=" + accion))
				.header("Content-Type", "multipart/form-data; boundary=" + limite)
				.POST(HttpRequest.BodyPublishers.ofString(cuerpo.toString(), StandardCharsets.UTF_8)));
	}

	private String enviar(HttpRequest.Builder peticion) throws Exception {
		HttpResponse<String> respuesta = http.send(peticion.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		estado = respuesta.statusCode();
		return respuesta.body().trim();
	}

}
