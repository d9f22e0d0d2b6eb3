package servidor;

import errores.EAplicacion;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import utiles.AccesoTxt;
import utiles.Filename;

/**
 * Per-request state for one template upload is kept in fields, so an instance should handle one
 * request at a time.
 */
public class GestorFichero {

	// objetos implicados
	private AccesoTxt txt;
	private HttpServletRequest request;
	private ServletContext context;
	private String rutaRelativa;
	private String nombrePlantilla;
	private String tipoHost;
	private String tipoEjecucion;
	private String descripcionPlantilla;
	private FileItem plantilla;
	private String visibilidad;

	/**
	 * Permite subir una plantilla al sistema Necesita la request, el context, la
	 * ruta donde almacenar el fichero subido y el autor. Si todo ha ido bien
	 * devuelve un String con el mensaje adecuado si no lanza una excepción.

	 */
	public String uploadPlantilla(HttpServletRequest request, ServletContext context, String rutaRelativa, String autor)
			throws EAplicacion {
		String mensaje = "";
		GestorBD gestor = null;
		try {

			gestor = new GestorBD();
			this.request = request;
			this.context = context;
			this.rutaRelativa = rutaRelativa;
			// Taken before host and execution type are appended, so it stays the fixed root for
			// the containment check below.
			File directorioBase = new File(rutaRelativa);
			System.out.println("ACCION: " + request.getParameter("accion"));
			parseRequest(request);

			// The destination is root + host + "/" + ejecucion. For example, root + "linux" + "/"
			// + "backup".
			this.rutaRelativa = this.rutaRelativa.concat(this.tipoHost);
			this.rutaRelativa = this.rutaRelativa.concat("/" + this.tipoEjecucion);

			System.out.println("RUTA: " + this.rutaRelativa);
			System.out.println("NOMBRE PLANTILLA: " + nombrePlantilla);
			
			if (descripcionPlantilla.isEmpty()) {
				System.out.println("No se ha especificado la descripción");
				mensaje = "No se ha especificado la descripción";

				return mensaje;

			}
			// Comprobar si el nombre del fichero es correcto.
			if ((nombrePlantilla == null) 
					|| !(nombrePlantilla.endsWith(".sh") || nombrePlantilla.endsWith(".tar.gz"))) {

				System.out.println("No se ha especificado un fichero plantilla válido");
				mensaje = "No se ha especificado un fichero plantilla válido";

				return mensaje;

			}

			// Comprobar que el destino queda dentro del directorio de plantillas
			File directorioDestino = new File(this.rutaRelativa);
			// Both checks are needed. The first rejects host or ejecucion values such as "../x"
			// that leave the root. The second rejects a file name that leaves the type directory.
			if (!estaDentroDe(directorioBase, directorioDestino)
					|| !estaDentroDe(directorioDestino, new File(directorioDestino, nombrePlantilla))) {

				System.out.println("No se ha especificado un tipo de host o de ejecución válido");
				mensaje = "No se ha especificado un tipo de host o de ejecución válido";

				return mensaje;

			}

			// Comprobar si el nombre de la plantilla ya existe en la BD
			if (gestor.existePlantilla(nombrePlantilla)) {

				System.out.println("La plantilla ya existe en la BD, debe poner otro nombre al fichero");
				mensaje = "La plantilla ya existe en la BD, debe poner otro nombre al fichero";

				return mensaje;

			}
			
			// Asignar o no a un grupo distinto de "programador"
			String grupo;
			// Only the exact value "si" makes the template visible to operador. Any other value,
			// or no field at all, keeps it for programador.
			if ("si".equals(this.visibilidad)){
				grupo = "operador";
			} else {
				grupo = "programador";
			}

			// Almacenar la plantilla en el sistema de ficheros
			processUploadedFile(this.plantilla, this.rutaRelativa);
			// A write error ends the upload here, before the BD insert that follows.
			System.out.println("NOMBRE PLANTILLA2: " + nombrePlantilla);
			// Anotar en la BD quien la introdujo
			gestor.altaPlantilla(this.nombrePlantilla, this.tipoHost, this.tipoEjecucion, autor, this.descripcionPlantilla, grupo);

			System.out.println("Nueva plantilla subida al sistema");
			mensaje= "Nueva plantilla subida al sistema";

			return mensaje;

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestor != null) gestor.desconectarBD();
		}

	}

	/**
	 * Compares canonical paths, which resolve ".." and existing symlinks. The separator is
	 * appended so /a/bc is not taken as inside /a/b. The base itself counts as inside.
	 */
	private static boolean estaDentroDe(File base, File destino) throws IOException {
		String rutaBase = base.getCanonicalPath();
		String rutaDestino = destino.getCanonicalPath();
		String prefijo = rutaBase.endsWith(File.separator) ? rutaBase : rutaBase + File.separator;
		return rutaDestino.equals(rutaBase) || rutaDestino.startsWith(prefijo);
	}

	/**
	 * Inicializa la comprobación de campos.
	 * 
	 * @param HttpServletRequest
	 * @return void
	 */
	private void parseRequest(HttpServletRequest request) {
		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setDefaultCharset("UTF-8");
		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);
		// Parse the request
		// Get all the file items from request
		try {
			List items = upload.parseRequest(request);

			seekFileFields(items);

		} catch (FileUploadException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Explora la request en busca de los campos necesarios: formularios, campos
	 * ocultos, ficheros.
	 * 
	 * @param List
	 * @return void
	 */
	private void seekFileFields(List items) {
		// A later field with the same name wins. nombrePlantilla is set only for a non-empty file
		// name, so an empty file part is refused by the name check.
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();

			if (item.isFormField()) {
				if ((item.getFieldName().compareTo("host") == 0)) {
					this.tipoHost = item.getString();
					System.out.println("tipoHost found");
				}
				if ((item.getFieldName().compareTo("ejecucion") == 0)) {
					this.tipoEjecucion = item.getString();
					System.out.println("tipoEjecucion found");
				}
				if ((item.getFieldName().compareTo("descripcion") == 0)) {
					this.descripcionPlantilla = item.getString();
					System.out.println("Descripcion found");
				}
				if ((item.getFieldName().compareTo("visibilidad") == 0)) {
					this.visibilidad = item.getString();
					System.out.println("Visibilidad found");
				}
			}

			// Process a file upload
			if (!item.isFormField()) {
				System.out.println("ITEM: " + item);
				String file;
				if (!item.getName().isEmpty()) {
					Filename filename = new Filename(item.getName(), '\\', '.');
					file = filename.filename() + "." + filename.extension();
					this.nombrePlantilla = file;
				}
				this.plantilla = item;
				System.out.println("File found");
			}

		}
	}

	/**
	 * Una vez localizado el fichero lo almacenamos en la ruta indicada.
	 * 
	 * @param FileItem
	 * @return void
	 */
	private void processUploadedFile(FileItem item, String rutaRelativa) throws EAplicacion {

		// The name is rebuilt the same way as nombrePlantilla, so the stored file matches the name
		// that was checked and recorded. The directory is not created here.
		Filename filename = new Filename(item.getName(), '\\', '.');
		String file = filename.filename() + "." + filename.extension();

		File uploadedFile = new File(rutaRelativa, file);

		try {
			item.write(uploadedFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EAplicacion("No se ha podido guardar la plantilla en " + rutaRelativa);
		}

	}

}
