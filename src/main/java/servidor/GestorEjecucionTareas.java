package servidor;

import beans.Plantilla;

import errores.EAplicacion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import utiles.Filename;

/**
 * Holds the state of one execution request in fields, so an instance should serve one request at a
 * time; values from an earlier call stay set.
 */
public class GestorEjecucionTareas {

	private HttpServletRequest request;
	private ServletContext context;


	private GestorFichero gestorFichero;
	private String plantillaSeleccionada;
	private String nombreIps;
	private String ipf0 = "";
	private boolean equipoCliente = false;
	private FileItem ipsFile;
	private ArrayList<String> ipsCorrectas;
	private ArrayList<String> ipsIncorrectas;

	/**
	 * Permite subir una plantilla al sistema. Necesita la request, el context
	 * y el autor. Si todo ha ido bien devuelve un String con el mensaje
	 * adecuado si no lanza una excepción.

	 */
	public String uploadPlantilla(HttpServletRequest request, ServletContext context, String autor) throws EAplicacion
			{

		String mensaje = "";
		try {
			gestorFichero = new GestorFichero();
			// Templates live under this fixed root, which GestorFichero also uses as the base for
			// its containment check.
			mensaje = gestorFichero.uploadPlantilla(request, context, "/etc/saweso/PlantillasEjecucion/", autor);

			return mensaje;

		} catch (Exception e) {
			// Any failure is rethrown as EAplicacion with only its message; the cause is dropped.
			throw new EAplicacion(e.getMessage());
		}

	}

	/**
	 * Obtiene las plantillas registradas en la BD del tipo y subtipo indicados.
	 * Si todo ha ido bien devuelve un ArrayList de Plantillas si no
	 * lanza una excepcion.
	 */
	public ArrayList<Plantilla> getPlantillas(String tipo, String subtipo, boolean pro) throws EAplicacion {

		GestorBD gestor = null;
		try {
			gestor = new GestorBD();
			ArrayList<Plantilla> plantillas = gestor.ObtenerPlantillas(tipo, subtipo, pro);
			return plantillas;

		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestor != null) gestor.desconectarBD();
		}

	}

	/**
	 * Insertar en la BD los datos de la ejecución realizada por el usuario y
	 * lanzarla. Una excepcion si no es capaz de hacerlo.
	 * 
	 * @param request
	 * @return String: el mensaje a mostrar al usuario.
	 */
	public String executePlantilla(HttpServletRequest request, ServletContext context, String usuario) throws EAplicacion
			{
		String mensaje = "";
		GestorBD gestor = null;
		try {

			gestor = new GestorBD();
			this.request = request;
			this.context = context;
			
			System.out.println("ACCION: " + request.getParameter("accion"));
			
			// Fills the fields below from the multipart body. A parse failure is only printed, so
			// it shows up as the missing-field messages that follow.
			parseRequest(request);

			if (plantillaSeleccionada == null) {
				System.out.println("No se ha especificado la plantilla que se desea ejecutar, vuelva a intentarlo");
				mensaje = "No se ha especificado la plantilla que se desea ejecutar, vuelva a intentarlo";

				return mensaje;	
			}

			if (nombreIps == null) {
				System.out.println("No se ha especificado el fichero de ips, vuelva a intentarlo");
				mensaje = "No se ha especificado el fichero de ips, vuelva a intentarlo";

				return mensaje;				
			}
			
			// The firewall address is checked only when an ipf0 field was sent. It must pass the
			// same private-range rule as the ips file.
			if ((equipoCliente == true) && (!ValidarHost(ipf0)))  {
				System.out.println("No se ha especificado una dirección ip de firewall correcta, vuelva a intentarlo");
				mensaje = "No se ha especificado una dirección ip de firewall correcta, vuelva a intentarlo";

				return mensaje;				
			}
			
			// Every line of the ips file must be valid. A single bad or blank line rejects the
			// whole run before anything is stored.
			processUploadedFile(ipsFile);
			
			if (!ipsIncorrectas.isEmpty()){
				System.out.println("Existen las siguientes ips incorrectas en el fichero de ips:\n"  + ipsIncorrectas.toString());
				mensaje = "Existen las siguientes ips incorrectas en el fichero de ips: " + ipsIncorrectas.toString();

				return mensaje;	
			}

			// The BD row is created first because its code is the argument handed to the script.
			int codigo = gestor.altaEjecucion(ipsFile, plantillaSeleccionada, usuario, ipf0);
			System.out.println("Datos de la ejecución procesados correctamente");
			mensaje = "Datos de la ejecución procesados correctamente";
			// Launch failures are only printed, so the launched message is returned either way.
			EjecutarSAWESO(codigo);
			System.out.println("Ejecución lanzada con codigo: " + codigo);
			mensaje = "Ejecución lanzada con codigo: " + codigo;

			return mensaje;


		} catch (Exception e) {
			throw new EAplicacion(e.getMessage());
		} finally {
			if (gestor != null) gestor.desconectarBD();
		}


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
		// A later field with the same name replaces an earlier one. The file part is kept even
		// with an empty name, but nombreIps is then left unset and the request is refused.
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();

			// Buscamos el nombre del archivo de plantilla a ejecutar
			if (item.isFormField()) {
				if ((item.getFieldName().compareTo("PlantillaSeleccionada") == 0)) {
					this.plantillaSeleccionada = item.getString();
					System.out.println(
							"plantillaSeleccionada found: " + this.plantillaSeleccionada);
				}
				if ((item.getFieldName().compareTo("ipf0") == 0)) {
					this.ipf0 = item.getString();
					System.out.println(
							"ipf0 found: " + this.ipf0);
					this.equipoCliente = true;
				}
			}

			// Buscamos el fichero de ips
			if (!item.isFormField()) {

				String file;
				if (!item.getName().isEmpty()) {
					Filename filename = new Filename(item.getName(), '\\', '.');
					file = filename.filename() + "." + filename.extension();
					this.nombreIps = file;
				}
				this.ipsFile = item;
				System.out.println("ipsFile found: " + this.nombreIps);

			}


		}
	}


	/**
	 * Procesar el fichero de ips y separar las correctas de las incorrectas.
	 * Almacena las ips correctas en el ArrayList ipsCorrectas y las
	 * incorrectas en el ArrayList ipsIncorrectas.
	 *
	 * @param FileItem
	 * @return void
	 */
	private void processUploadedFile(FileItem item) throws IOException {

		// The lists are rebuilt on each call, so results never carry over. Lines are read as UTF-8
		// and matched whole, without trimming, so a trailing space makes a line invalid.
		ipsCorrectas= new ArrayList<String>();
		ipsIncorrectas = new ArrayList<String>();

		InputStream fop = item.getInputStream();
		try {
			// Enlazar los datos contenidos en el fichero con el buffer
			BufferedReader reader = 
					new BufferedReader(new InputStreamReader(fop, "UTF-8"));

			String line;

			while( (line=reader.readLine()) != null){		
				if (ValidarHost(line)){
					ipsCorrectas.add(line);
				} else{
					ipsIncorrectas.add(line);
				}	
			}

		} finally{
			fop.close();
		}
	}

	
	/**
	 * Valida la dirección IP o identificador de host que
	 * le pasamos por parámetro.
	 */
	private boolean ValidarHost (String ip){
		
		// n matches one dotted octet 0-255 without leading zeros (.7, .42, .199, .255). m matches
		// 16-31 for the octet after 172.
		String n = "\\.(([1-9]?[0-9])|(1[0-9]{2})|(2([0-4][0-9]|5[0-5])))";
		String m = "\\.((1[6-9])|(2[0-9])|(3[01]))";
		
		if(ip.matches("^192\\.168(" + n + "){2}$")) return true;
		if(ip.matches("^10(" + n + "){3}$")) return true;
		if(ip.matches("^170\\.26(" + n + "){2}$")) return true;
		if(ip.matches("^172" + m + "(" + n + "){2}$")) return true;

		return false;
	}


	private void EjecutarSAWESO(int codigo){
		// start returns without waiting for the script. The script shares the server's input and
		// output, so no pipe is left to fill up or to close.
		try{
			
			String cmd = "bash /usr/bin/saweso.sh " + codigo + " &";
			new ProcessBuilder(cmd.split(" ")).inheritIO().start();
						
		} catch(Throwable t){
			t.printStackTrace();
		}
	}
	
}
