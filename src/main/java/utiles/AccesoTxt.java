package utiles;

import errores.EFaltaFichero;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Gestiona los accesos al fichero a través de stream
 * proporcionando los métodos necesarios (leer, escribir, ...)
 * 
 */
public class AccesoTxt {
	
	private File fichero;
	private BufferedReader br = null;
	private PrintWriter sal = null;
	private FileOutputStream foe = null;
	
	public AccesoTxt(String nombreFichero){
		
		this.fichero = new File(nombreFichero);
		
	}

	public String getFichero() {
		
		return fichero.getAbsolutePath();
		
	}
	
	// Devuelve la primera línea del archivo de texto
	public String leerPrimeraLinea() throws EFaltaFichero {
		
		try {
			
			// Apertura del fichero y creacion de BufferedReader para poder hacer una lectura comoda (disponer del metodo readLine())
			br = new BufferedReader( new FileReader(fichero));
			
			String cadena = br.readLine();
			br.close();
			
			return cadena;
			
		}catch (FileNotFoundException e){
			throw new EFaltaFichero("Error de lectura, no existe el fichero");
		
		}catch (IOException e){
			throw new EFaltaFichero("Error de lectura");
		}

	}
	
	// Devuelve todas las líneas contenidas en el archivo de texto
	// NOTA: El brTag de HTML es <BR> para saltos de linea
	public String readfile() throws EFaltaFichero {
		
		StringBuffer sB = new StringBuffer();
		String str = new String();
		
		try {

			// Apertura del fichero y creacion de BufferedReader para poder hacer una lectura comoda (disponer del metodo readLine())
			br = new BufferedReader( new FileReader(fichero));
			
			while( (str = br.readLine()) != null){
				
				sB.append("<br>" + str);
				
			}

			br.close();
			
		}catch (FileNotFoundException e){
			
			throw new EFaltaFichero("Error de lectura, no existe el fichero");
			
		}catch (IOException e){
			
			throw new EFaltaFichero("Error de lectura");
			
		}
		
		return sB.toString();

	}
	
	public void grabarPrimeraLinea(String cadena) throws EFaltaFichero {
		
		// FileOutputStream sobrescribe el fichero y lo crea si no existe
		try {
		foe = new FileOutputStream(fichero, false);}
		catch (FileNotFoundException e){
			throw new EFaltaFichero("Error de escritura, no existe el fichero");
		}
		sal = new PrintWriter(foe, true);
		
		sal.println(cadena);
		
		// Cerrado del fichero
		sal.close();
		
	}

	public String getValorPropiedad(String nombrePropiedad) throws EFaltaFichero {
		 
		String valorPropiedad = null;
		Properties props = null;
		String ruta = null;
		
		ruta = fichero.getAbsolutePath();
		
		try {
			
			props = new Properties();
			FileInputStream archivo = new FileInputStream(ruta);
			props.load(archivo);
			archivo.close();
			valorPropiedad = props.getProperty(nombrePropiedad);
			
		} catch (FileNotFoundException e) {
			
			throw new EFaltaFichero("[funcion getValorPropiedad]: Error de lectura en el fichero "+ruta+
					"al intentar obtener el valor ("+ valorPropiedad +
					") de la propiedad "+nombrePropiedad);
			
		} catch (IOException e) {
			
			throw new EFaltaFichero("Error de lectura");
		
		}

		return valorPropiedad;

	}
}
