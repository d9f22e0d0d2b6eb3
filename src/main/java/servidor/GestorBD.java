package servidor;

import beans.Ejecucion;
import beans.Plantilla;
import beans.Usuario;

import errores.EAcceso;
import errores.EAplicacion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.fileupload.FileItem;

import utiles.AccesoMySQL2;
import utiles.AccesoTxt;

public class GestorBD {

	public AccesoMySQL2 accesoBD;		// Objeto para acceder a la BD
	public AccesoTxt txt;			// Objeto para acceder al las propiedades del servicio
	private Connection conexion = null;

	/////////////////////////////////////////////
	//////			Constructor			/////
	///////////////////////////////////////////

	public GestorBD() throws EAplicacion{

		try {
			txt = new AccesoTxt("/etc/saweso/saweso.conf");
			accesoBD = new AccesoMySQL2(txt.getValorPropiedad("schemaBD"),txt.getValorPropiedad("usernameBD"),txt.getValorPropiedad("passwordBD"));

			// Abrimos la conexion para utilizarla en todas las consultas explicitas que NO utilicen el metodo de AccesoMySQL2
			conexion = accesoBD.getConnection();

		} catch (EAcceso e) {
			throw new EAplicacion((e.getMessage()));

		} catch (Exception e) {
			throw new EAplicacion((e.getMessage()));

		}
	}

	//////	METODOS DEL GESTOR	/////

	public void desconectarBD() throws EAplicacion{

		try {
			accesoBD.close();

		} catch (EAcceso e) {
			throw new EAplicacion((e.getMessage()));

		} catch (Exception e) {
			throw new EAplicacion((e.getMessage()));

		}
	}

	public boolean checkLogin(String usuario, String clave) throws EAplicacion{

		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean check = false;

		// Previamente comprobamos si el nombre y la clave no están vacías ahorrandonos una consulta impertinente
		if(!(usuario.isEmpty()) && !(clave.isEmpty())){
			try {
				String query = "SELECT * FROM usuario WHERE BINARY nombre=? AND BINARY clave=?";
				ps = conexion.prepareStatement(query);
				ps.setString(1, usuario);
				ps.setString(2, clave);
				rs = ps.executeQuery();

				if(rs.next()){
					// Si da true quiere decir que hay un usuario con ese nombre y clave
					check = true ;
				}
			} catch (SQLException e) {
				throw new EAplicacion((e.getMessage()));
			} 

			finally{
				try {
					rs.close();
					if (ps != null) ps.close();
				} catch (Exception e) {
					throw new EAplicacion((e.getMessage()));
				}
			}
		}
		else{
			check = false;
		}
		return check;
	}

	public boolean existeUsuario(String nombre) {
		System.out.println("Consultar si existe un usuario: " + nombre);
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean resultado = false;
		try {
			// Creamos un statement desplazable y actualizable
			String query = "SELECT * FROM usuario WHERE nombre=?";
			st = conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, nombre);
			rs=st.executeQuery();

			if (rs.next()){
				//Si da true quiere decir que si hay un usuario con ese nombre
				resultado=true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe la plantilla");
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				rs.close();
				st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}

		System.out.println(resultado);
		return resultado;
	}

	public String[] getGrupos(String usuario) throws EAplicacion{

		PreparedStatement ps = null;
		ResultSet rs = null;
		String grupos[] = { "-", "-", "-", "-" };
		int count = 0;
		try {
			String query = "SELECT grupo FROM usuariogrupo WHERE usuario=? ORDER BY grupo";
			ps = conexion.prepareStatement(query);
			ps.setString(1, usuario);
			rs = ps.executeQuery();

			while(rs.next()){
				grupos[count]= rs.getString("grupo");
				count++;
			}
		} catch (SQLException e) {
			throw new EAplicacion((e.getMessage()));
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				throw new EAplicacion((e.getMessage()));
			}
		}
		return grupos;
	}

	public Usuario getUsuario(String nombre) throws EAplicacion{

		Usuario user = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		if(existeUsuario(nombre) == true){ //Comprobamos que existe antes de sacarlo
			try {
				String query = "SELECT * FROM usuario WHERE nombre=?";
				ps = conexion.prepareStatement(query);
				ps.setString(1, nombre);
				rs = ps.executeQuery();

				if(rs.next()){
					user = new Usuario(rs.getString("nombre"), rs.getString("clave"), rs.getString("email"));
				}
			} catch (SQLException e) {
				throw new EAplicacion((e.getMessage()));
			} 

			finally{
				try {
					rs.close();
					if (ps != null) ps.close();
				} catch (Exception e) {
					throw new EAplicacion((e.getMessage()));
				}
			}
		}
		return user;
	}

	public boolean altaUsuario(String nombre, String clave, String email, boolean admin, boolean gestor, boolean programador, boolean operador) {

		System.out.println("Alta de un nuevo usuario");
		PreparedStatement st = null;

		try {
			// Primero comprobamos que no existe este usuario con ese nombre     
			if(existeUsuario(nombre) == true){
				// Si existe el usuario no se puede realizar el alta
				return false;
			}

			else{
				// Ahora procedemos a realiar la insercion en la BD
				String query="INSERT INTO usuario (nombre, clave, email) VALUES (?, ?, ?)";
				st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				st.setString(1, nombre);
				st.setString(2, clave);
				st.setString(3, email);
				st.execute();
				st.close();

				if(admin == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "administrador");
					st.execute();
					st.close();
				}

				if(gestor == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "gestor");
					st.execute();
					st.close();
				}

				if(programador == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "programador");
					st.execute();
					st.close();
				}

				if(operador == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "operador");
					st.execute();
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe");
			return false;
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				if (st != null) st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}
		return true;
	}

	public boolean updateUsuario(String nombre, String clave, String email, boolean admin, boolean gestor, boolean programador, boolean operador) throws EAcceso {

		System.out.println("Actualizacion de un usuario existente");
		PreparedStatement st = null;

		try {
			// Primero comprobamos que existe este usuario con ese nombre     
			if(existeUsuario(nombre) == false){
				// Si no existe el usuario no se puede realizar el update
				return false;
			}

			else{
				// Primero cambiamos la clave y el email
				String query = "UPDATE usuario SET clave=?, email=? WHERE nombre=?";
				st=conexion.prepareStatement(query);
				st.setString(1, clave);
				st.setString(2, email);
				st.setString(3, nombre);
				st.execute();
				st.close();

				// Ahora borramos todos los roles o grupos a los que pertenecia 
				query = "DELETE FROM usuariogrupo WHERE usuario=?";
				System.out.println("DELETE:" + query);
				st=conexion.prepareStatement(query);
				st.setString(1, nombre);
				st.execute();
				st.close();

				// Comprobamos y agregamos los roles y grupos seleccionados

				if(admin == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "administrador");
					st.execute();
					st.close();
				}

				if(gestor == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "gestor");
					st.execute();
					st.close();
				}

				if(programador == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "programador");
					st.execute();
					st.close();
				}

				if(operador == true){
					query = "INSERT INTO usuariogrupo (usuario, grupo) VALUES (?, ?); ";
					st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
					st.setString(1, nombre);
					st.setString(2, "operador");
					st.execute();
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe");
			return false;
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				if (st != null) st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}
		return true;
	}

	public boolean altaPlantilla(String nombre, String tipo, String subtipo, String autor, String descripcion, String grupo) {

		System.out.println("Alta de una nueva plantilla");
		PreparedStatement st = null;

		// Obtenemos la fecha actual del sistema para poner la fecha en la que se inserta
		Date fechaActual = new Date();  
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd"); // formato de fecha que se desea obtener  
		String cadenaFecha = formato.format(fechaActual);
		java.sql.Date fechaAlta = java.sql.Date.valueOf(cadenaFecha);

		try {
			// Primero comprobamos que no existe esta plantilla con ese nombre     
			if(existePlantilla(nombre) == true){
				// Si existe la plantilla no se puede realizar el alta
				return false;
			}

			else{
				// Ahora procedemos a realiar la insercion en la BD
				String query="INSERT INTO plantilla (nombre, tipo, subtipo, autor, fecha_modificacion, descripcion, grupo) VALUES (?, ?, ?, ?, ?, ?, ?)";
				st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				st.setString(1, nombre);
				st.setString(2, tipo);
				st.setString(3, subtipo);
				st.setString(4, autor);
				st.setDate(5, fechaAlta);
				st.setString(6, descripcion);
				st.setString(7, grupo);
				st.execute();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada, no existe o el login es incorrecto");
			return false;
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				if (st != null) st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}
		return true;
	}

	public boolean updateGrupoPlantilla(String nombrePlantilla, String grupo) throws EAcceso {

		System.out.println("Actualizacion de la visibilidad de la plantilla: " + nombrePlantilla + " asignandola al grupo: " + grupo);
		try {
			// Primero comprobamos que existe esta plantilla con ese nombre     
			if(existePlantilla(nombrePlantilla) == false){
				// Si no existe la plantilla no se puede realizar el update
				return false;
			}

			else{
				// Ahora procedemos a realiar el update en la BD
				String query="UPDATE plantilla SET grupo=? WHERE nombre=?";
				PreparedStatement st = conexion.prepareStatement(query);
				try {
					st.setString(1, grupo);
					st.setString(2, nombrePlantilla);
					st.execute();
				} finally {
					st.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe");
			return false;
		}

		return true;
	}

	public boolean existePlantilla(String nombrePlantilla) {
		System.out.println("Consultar si existe una plantilla");
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean resultado = false;
		try {
			// Creamos un statement desplazable y actualizable
			String query="SELECT * FROM plantilla WHERE nombre=?";
			st = conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, nombrePlantilla);
			rs=st.executeQuery();

			if (rs.next()){
				//Si da true quiere decir que si hay una plantilla con ese nombre
				resultado=true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe la plantilla");
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				rs.close();
				st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}

		return resultado;
	}

	public ArrayList<Plantilla> ObtenerPlantillas(String tipo, String subtipo, boolean pro){

		System.out.println("Cargar un array con todas las plantillas existentes del tipo: " + tipo + " y subtipo: " + subtipo);
		ArrayList<Plantilla> plantillas = new ArrayList<Plantilla>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String query = "";
			if(pro){	//Siendo pro o operador mostramos unas u otras plantillas
				query = "SELECT * FROM plantilla WHERE tipo=? AND subtipo=? AND grupo NOT LIKE 'gestor' ORDER BY fecha_modificacion DESC";
			} else{
				query = "SELECT * FROM plantilla WHERE tipo=? AND subtipo=? AND grupo='operador' ORDER BY fecha_modificacion DESC";
			}

			ps = conexion.prepareStatement(query);
			ps.setString(1, tipo);
			ps.setString(2, subtipo);
			rs = ps.executeQuery();

			while(rs.next()){
				Plantilla aux = new Plantilla(rs.getString("nombre"), rs.getString("tipo"), rs.getString("subtipo"), rs.getString("autor"), rs.getDate("fecha_modificacion"), rs.getString("descripcion"));
				aux.setGrupo(rs.getString("grupo"));
				plantillas.add(aux);
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("¡Array de plantillas cargado y devuelto!");
		return plantillas;
	}

	public ArrayList<Plantilla> ObtenerPlantillas(){

		System.out.println("Cargar un array con todas las plantillas existentes");
		ArrayList<Plantilla> plantillas = new ArrayList<Plantilla>();
		ResultSet rs = null;

		try {
			String query = "SELECT * FROM plantilla ORDER BY tipo DESC";
			rs = accesoBD.SELECT(query);

			while(rs.next()){
				Plantilla aux = new Plantilla(rs.getString("nombre"), rs.getString("tipo"), rs.getString("subtipo"), rs.getString("autor"), rs.getDate("fecha_modificacion"), rs.getString("descripcion"));
				aux.setGrupo(rs.getString("grupo"));
				plantillas.add(aux);
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("¡Array de plantillas cargado y devuelto!");
		return plantillas;
	}

	public Plantilla getPlantilla(String nombre){

		System.out.println("Devolver plantilla" + nombre);
		Plantilla aux = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String query = "SELECT * FROM plantilla WHERE nombre=?";
			ps = conexion.prepareStatement(query);
			ps.setString(1, nombre);
			rs = ps.executeQuery();

			if(rs.next()){
				aux = new Plantilla(rs.getString("nombre"), rs.getString("tipo"), rs.getString("subtipo"), rs.getString("autor"), rs.getDate("fecha_modificacion"), rs.getString("descripcion"));
				aux.setGrupo(rs.getString("grupo"));
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("¡Array de plantillas cargado y devuelto!");
		return aux;
	}

	public int altaEjecucion(FileItem ipsFile, String plantillaSeleccionada, String usuario, String ipFirewall) throws IOException, EAcceso {

		PreparedStatement st = null;
		ResultSet rs = null;
		int codigoEjecucion = 0;
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String fechaAlta = sdf.format(dt);
		
		try {
			// Procedemos a realiar la insercion en la nueva ejecución en la BD
			String query="INSERT INTO ejecucion (fecha_ejecucion, informe, estado, ip_firewall, plantilla, usuario) VALUES (?, ?, ?, ?, ?, ?)";
			st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, fechaAlta);
			st.setString(2, "");
			st.setString(3, "EJECUTANDO");
			st.setString(4, ipFirewall);
			st.setString(5, plantillaSeleccionada);
			st.setString(6, usuario);
			st.execute();

			// Obtenemos el ID que se ha generado para esta ejecución para poderlo relacionar con sus hosts 
			query = "SELECT * FROM ejecucion WHERE codigo=LAST_INSERT_ID()";
			rs = accesoBD.SELECT(query);

			if(rs.next()){
				codigoEjecucion = rs.getInt("codigo");
			}			

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada, no existe o el login es incorrecto");
			throw new EAcceso("La base de datos esta parada, no existe o el login es incorrecto");
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				if (st != null) st.close();
				if (rs != null) rs.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}

		// Comenzamos el alta de los hosts en la BD y su relacion con la ejecucion generada 

		InputStream fop = ipsFile.getInputStream();

		String line;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(fop, "UTF-8")); 

			while((line=br.readLine())!=null){ 
				altaHostEjecucion(line, codigoEjecucion);
			}
		} finally {
			fop.close();
		}

		return codigoEjecucion;
	}

	public boolean altaHostEjecucion(String ip, int ejecucion) {

		PreparedStatement st = null;

		try {
			// Primero comprobamos que no existe este host, en caso de no existir lo introducimos
			if(existeHost(ip) == false){
				System.out.println("Alta de un nuevo host");
				// Procedemos a realiar la insercion en la BD
				String query="INSERT INTO host (ip, centro, descripcion) VALUES (?, ?, ?)";
				st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				st.setString(1, ip);
				st.setString(2, "");
				st.setString(3, "");
				st.execute();
				st.close();
			}

			if(existeHostEjecucion(ip, ejecucion) == false){
				System.out.println("Registro de un nuevo host en ejecucionhost");
				// Ahora procedemos a registrar un nuevo host en esta ejecucion
				String query="INSERT INTO ejecucionhost (ejecucion, host, estado) VALUES (?, ?, ?)";
				st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
				st.setInt(1, ejecucion);
				st.setString(2, ip);
				st.setString(3, "INICIO");
				st.execute();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada, no existe o el login es incorrecto");
			return false;
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				if (st != null) st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}
		return true;
	}

	public boolean existeHost(String ip) {
		System.out.println("Consultar si existe un host");
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean resultado = false;
		try {
			// Creamos un statement desplazable y actualizable
			String query="SELECT * FROM host WHERE ip=?";
			st = conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setString(1, ip);
			rs=st.executeQuery();

			if (rs.next()){
				//Si da true quiere decir que si hay un host con esa ip
				resultado=true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe la plantilla");
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				rs.close();
				st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}

		return resultado;
	}

	public boolean existeHostEjecucion(String ip, int ejecucion) {
		System.out.println("Consultar si existe un host en la ejecucion especificada");
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean resultado = false;
		try {
			// Creamos un statement desplazable y actualizable
			String query="SELECT * FROM ejecucionhost WHERE ejecucion=? AND host=?";
			st = conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			st.setInt(1, ejecucion);
			st.setString(2, ip);
			rs=st.executeQuery();

			if (rs.next()){
				//Si da true quiere decir que el host ya esta registrado en esa ejecucion
				resultado=true;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("La base de datos esta parada o no existe la plantilla");
		}
		finally{
			// Por si ha habido errores pintamos su traza y si no cerramos los objetos abiertos.
			try {
				rs.close();
				st.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				System.out.println("Excepcion inesperada");
			}
		}

		return resultado;
	}

	public ArrayList<Ejecucion> ObtenerEjecuciones(String usuario){

		System.out.println("Cargar un array con todas las ejecuciones existentes para el usuario: " + usuario);
		ArrayList<Ejecucion> ejecuciones = new ArrayList<Ejecucion>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String grupos[] = null;
		boolean admin = false;

		try {			
			grupos = getGrupos(usuario); // Obtenemos los grupos del usuario por si es administrador o gestor para mostrarle todas las ejecuciones
			String query = "";
			for (int m = 0; m < grupos.length; m++) {
				String grupo=grupos[m];
				if(grupo.compareTo("administrador")==0 ||
						grupo.compareTo("gestor")==0){ // En caso de ser Administrador o Gestor mostrarle todas las ejeuciones
					admin = true;
				}

			}

			if(admin){
				query = "SELECT * FROM ejecucion ORDER BY fecha_ejecucion DESC";
			} else{
				query = "SELECT * FROM ejecucion WHERE usuario=? ORDER BY fecha_ejecucion DESC";
			}

			ps = conexion.prepareStatement(query);
			if(!admin){
				ps.setString(1, usuario);
			}
			rs = ps.executeQuery();

			while(rs.next()){
				Ejecucion aux = new Ejecucion(rs.getInt("codigo"), rs.getDate("fecha_ejecucion"), rs.getString("ip_firewall"), rs.getString("estado"), 
						rs.getString("plantilla"), rs.getString("usuario"));
				aux.setInforme(rs.getString("informe"));
				ejecuciones.add(aux);
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("¡Array de plantillas cargado y devuelto!");
		return ejecuciones;
	}

	public ArrayList<ArrayList<String>> getEjecucionHost(String ejecucion){

		System.out.println("Consultar los datos del la ejecucion: " + ejecucion);
		ArrayList<ArrayList<String>> matrix = new ArrayList<ArrayList<String>>();
		PreparedStatement st = null;
		ResultSet rs = null;
		String query = "";
		int i=0;
		try {			
			query = "SELECT host, estado, host_informe, host_resultados, host_log FROM ejecucionhost WHERE ejecucion=? ORDER BY estado DESC";
			st=conexion.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, ejecucion);
			rs=st.executeQuery();

			while(rs.next()){
				matrix.add(new ArrayList<String>());
				matrix.get(i).add(rs.getString("host")); //Añadimos el host de la ejecución
				matrix.get(i).add(rs.getString("estado")); //Añadimos el estado del host de la ejecución
				matrix.get(i).add(rs.getString("host_informe")); //Añadimos el informe del host de la ejecución
				matrix.get(i).add(rs.getString("host_resultados")); //Añadimos los resultados del host de la ejecución
				matrix.get(i).add(rs.getString("host_log")); //Añadimos el log del host de la ejecución
				i++;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				st.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		System.out.println("¡Array de ejecuciones y host cargado y devuelto!");
		return matrix;
	}

	public int getTotalHost(String ejecucion){

		ResultSet rs = null;
		int count = 0;
		PreparedStatement ps = null;

		try {
			String query = "SELECT COUNT(*) AS COUNT FROM ejecucionhost WHERE ejecucion=?" ;
			ps = conexion.prepareStatement(query);
			ps.setString(1, ejecucion);
			rs = ps.executeQuery();

			if(rs.next()){
				count = rs.getInt("COUNT");
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	public int getTotalHostEjecutados(String ejecucion){

		ResultSet rs = null;
		int count = 0;
		PreparedStatement ps = null;

		try {
			String query = "SELECT COUNT(*) AS COUNT FROM ejecucionhost WHERE ejecucion=? AND estado REGEXP '^FIN$|^NO FIN|^EJECUTADO'" ;
			ps = conexion.prepareStatement(query);
			ps.setString(1, ejecucion);
			rs = ps.executeQuery();

			if(rs.next()){
				count = rs.getInt("COUNT");
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	public int getTotalHostPendientes(String ejecucion){

		ResultSet rs = null;
		int count = 0;
		PreparedStatement ps = null;

		try {
			String query = "SELECT COUNT(*) AS COUNT FROM ejecucionhost WHERE ejecucion=? AND estado REGEXP '^NO EJECUTADO'" ;
			ps = conexion.prepareStatement(query);
			ps.setString(1, ejecucion);
			rs = ps.executeQuery();

			if(rs.next()){
				count = rs.getInt("COUNT");
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	public int getTotalHostFinalizados(String ejecucion){

		ResultSet rs = null;
		int count = 0;
		PreparedStatement ps = null;

		try {
			String query = "SELECT COUNT(*) AS COUNT FROM ejecucionhost WHERE ejecucion=? AND estado REGEXP '^FIN$'" ;
			ps = conexion.prepareStatement(query);
			ps.setString(1, ejecucion);
			rs = ps.executeQuery();

			if(rs.next()){
				count = rs.getInt("COUNT");
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return count;
	}

	public String getLogEjecucion(String ejecucion){

		String log = "";
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String query = "SELECT fecha, mensaje FROM log WHERE codigo_ejecucion=?";
			ps = conexion.prepareStatement(query);
			ps.setString(1, ejecucion);
			rs = ps.executeQuery();

			while(rs.next()){
				log = log.concat(rs.getString("fecha") + "  -  " + rs.getString("mensaje") + "<br>");
			}

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		} 

		finally{
			try {
				rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return log;
	}

}
