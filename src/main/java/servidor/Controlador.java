package servidor;

import beans.Ejecucion;
import beans.Plantilla;
import beans.Usuario;

import errores.EAplicacion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet de la aplicación: lee la acción del parámetro "accion" y responde en texto plano con el
 * mensaje del gestor que la atiende. Salvo login, toda acción necesita un usuario en la sesión.
 * Los cuerpos multipart no se leen aquí: los gestores los analizan con commons-fileupload.
 */
public class Controlador extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String accion = parametro(request, "accion");
		String usuario = (String) request.getSession().getAttribute("usuario");
		String respuesta;

		response.setContentType("text/plain; charset=UTF-8");
		try {
			if (accion.equals("login")) {
				respuesta = login(request);
			} else if (usuario == null) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				respuesta = "Debe iniciar sesión";
			} else {
				respuesta = atender(accion, usuario, request);
				if (respuesta == null) {
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					respuesta = "Acción desconocida: " + accion;
				}
			}
		} catch (EAplicacion e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			respuesta = e.getMessage();
		}
		response.getWriter().println(respuesta);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	/**
	 * Comprueba el nombre y la clave y, si son correctos, guarda el nombre en la sesión.
	 */
	private String login(HttpServletRequest request) throws EAplicacion {

		String nombre = parametro(request, "nombre");
		GestorBD gestorbd = new GestorBD();
		try {
			if (!gestorbd.checkLogin(nombre, parametro(request, "clave"))) {
				return "Nombre de usuario o clave incorrectos";
			}
		} finally {
			gestorbd.desconectarBD();
		}
		request.getSession().setAttribute("usuario", nombre);
		return "Sesión iniciada: " + nombre;
	}

	/**
	 * Atiende una acción del usuario de la sesión. Devuelve null si la acción no existe.
	 */
	private String atender(String accion, String usuario, HttpServletRequest request) throws EAplicacion {

		GestorUsuariosGrupos usuarios = new GestorUsuariosGrupos();
		String nombre = parametro(request, "nombre");
		StringBuilder sB = new StringBuilder();
		GestorBD gestorbd;

		switch (accion) {
		case "altaUsuario":
			return usuarios.alta(request, getServletContext(), usuarioDe(request));
		case "editarUsuario":
			return usuarios.editar(request, getServletContext(), usuarioDe(request));
		case "existeUsuario":
			return usuarios.existeUsuario(nombre);
		case "verUsuario":
			Usuario user = usuarios.getUsuario(nombre);
			if (user == null) {
				return "El nombre de usuario especificado (" + nombre + ") no existe";
			}
			sB.append("Nombre: " + user.getNombre() + "\nEmail: " + user.getEmail());
			for (String grupo : usuarios.getGrupos(nombre)) {
				if (!grupo.equals("-")) sB.append("\nGrupo: " + grupo);
			}
			return sB.toString();
		case "subirPlantilla":
			return new GestorEjecucionTareas().uploadPlantilla(request, getServletContext(), usuario);
		case "plantillas":
			return lineas(new GestorPlantillas().getPlantillas());
		case "guardarVisibilidad":
			return new GestorPlantillas().guardar(request, getServletContext());
		case "plantillasTipo":
			// Un programador ve también las plantillas que no son visibles para operador
			gestorbd = new GestorBD();
			boolean pro;
			try {
				pro = Arrays.asList(gestorbd.getGrupos(usuario)).contains("programador");
			} finally {
				gestorbd.desconectarBD();
			}
			return lineas(new GestorEjecucionTareas().getPlantillas(parametro(request, "tipo"), parametro(request, "subtipo"), pro));
		case "verPlantilla":
			gestorbd = new GestorBD();
			try {
				Plantilla plantilla = gestorbd.getPlantilla(nombre);
				return plantilla == null ? "La plantilla especificada (" + nombre + ") no existe" : plantilla.toString();
			} finally {
				gestorbd.desconectarBD();
			}
		case "ejecutar":
			return new GestorEjecucionTareas().executePlantilla(request, getServletContext(), usuario);
		case "ejecuciones":
			gestorbd = new GestorBD();
			try {
				for (Ejecucion e : gestorbd.ObtenerEjecuciones(usuario)) {
					sB.append(e.getCodigo() + " | " + e.getFechaEjecucion() + " | " + e.getPlantilla() + " | " + e.getEstado() + "\n");
				}
				return sB.toString();
			} finally {
				gestorbd.desconectarBD();
			}
		case "verEjecucion":
			// Una línea por host (host, estado, informe, resultados y log), los totales y el log
			String codigo = parametro(request, "codigo");
			gestorbd = new GestorBD();
			try {
				for (ArrayList<String> host : gestorbd.getEjecucionHost(codigo)) {
					sB.append(String.join(" | ", host) + "\n");
				}
				sB.append("Total: " + gestorbd.getTotalHost(codigo) + "\nEjecutados: " + gestorbd.getTotalHostEjecutados(codigo)
						+ "\nPendientes: " + gestorbd.getTotalHostPendientes(codigo) + "\nFinalizados: " + gestorbd.getTotalHostFinalizados(codigo)
						+ "\nLog: " + gestorbd.getLogEjecucion(codigo));
				return sB.toString();
			} finally {
				gestorbd.desconectarBD();
			}
		default:
			return null;
		}
	}

	// Una línea por plantilla: nombre, tipo, subtipo, autor y grupo
	private static String lineas(ArrayList<Plantilla> plantillas) {
		StringBuilder sB = new StringBuilder();
		for (Plantilla p : plantillas) {
			sB.append(p.getNombre() + " | " + p.getTipo() + " | " + p.getSubtipo() + " | " + p.getAutor() + " | " + p.getGrupo() + "\n");
		}
		return sB.toString();
	}

	private static Usuario usuarioDe(HttpServletRequest request) {
		return new Usuario(parametro(request, "nombre"), parametro(request, "clave"), parametro(request, "email"));
	}

	// Un parámetro que no se envía se toma como vacío
	private static String parametro(HttpServletRequest request, String nombre) {
		String valor = request.getParameter(nombre);
		return valor == null ? "" : valor;
	}

}
