/*
 * Holds one template's name, host type, category, author, modification date, description and
 * group. getDescripcion returns the description wrapped into lines of at most 50 characters, and
 * toString uses it to build a labelled multi-line summary.
 */
package beans;

import java.util.Date;

public class Plantilla {
	
	private String nombre;
	private String tipo;
	private String subtipo;
	private String autor;
	private Date modificacion;
	private String descripcion;
	/**
	 * The constructor does not set grupo, so it stays null until setGrupo is called.
	 */
	private String grupo;
	
	
	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public Plantilla(String nombre, String tipo, String subtipo, String autor, Date fechaModificacion, String descripcion) {
		this.nombre = nombre;
		this.tipo = tipo;
		this.subtipo = subtipo;
		this.autor = autor;
		this.modificacion = fechaModificacion;
		this.descripcion = descripcion;
	}
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getSubtipo() {
		return subtipo;
	}
	public void setSubtipo(String subtipo) {
		this.subtipo = subtipo;
	}
	public String getAutor() {
		return autor;
	}
	public void setAutor(String autor) {
		this.autor = autor;
	}
	public Date getModificacion() {
		return modificacion;
	}
	public void setModificacion(Date modificacion) {
		this.modificacion = modificacion;
	}
	/**
	 * Wraps the stored description instead of returning it as it is. Each line holds at most 50
	 * characters and ends with a newline. A line is cut at the last space in its window if that
	 * space is past the window's first character. An empty description gives an empty string.
	 */
	public String getDescripcion() {
		
		StringBuffer sB = new StringBuffer();
		String s=this.descripcion;
		boolean endOfString=false;
		int lastSpace;
		int limitInLine=50;
		int ini=0;
		int last=ini;
		int i;
		char chars[]=s.toCharArray();
		while (ini<chars.length){
			i=0;
			lastSpace=0;
			while (i<limitInLine){
				if (chars[i+ini]==' ') lastSpace=i;
				i++;
				if ((i+ini)==s.length()){
					endOfString=true;
					break;
				}
			}
			last=endOfString? s.length() : (lastSpace>0? (lastSpace+ini) : (i+ini));
			sB.append(s.substring(ini, last)+"\n");		
			// Skips the space at a cut made at a space: with a space at index 45, line one holds
			// 0-44 and line two starts at 46. A cut at the window's end skips nothing.
			ini=(lastSpace>0? (last+1) : last);
		}
		return sB.toString();
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	
	public String toString(){
		
		StringBuffer sB = new StringBuffer();
		sB.append("\nINFORMACION DE LA PLANTILLA: ");
		sB.append("\nNombre: ");
		sB.append(nombre);
		sB.append("\nTipo de host: ");
		sB.append(tipo);
		sB.append("\nCategoria: ");
		sB.append(subtipo);
		sB.append("\nAutor: ");
		sB.append(autor);
		sB.append("\nFecha actualización: ");
		sB.append(modificacion);
		sB.append("\nDescripción: ");
		// The description part of the summary comes out wrapped, one line per newline.
		sB.append(getDescripcion());

		
		return sB.toString();
	}
	
	
}
