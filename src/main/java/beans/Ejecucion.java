package beans;

import java.util.Date;

/**
 * Execution data as read from the BD. informe is set only through setInforme; the constructor
 * leaves it null.
 */
public class Ejecucion {
	
	private int codigo;
	private Date fechaEjecucion;
	private String ipFirewall;
	private String estado;
	private String plantilla;
	private String usuario;
	private String informe;
	
	public Ejecucion(int codigo, Date fechaEjecucion, String ipFirewall, String estado, String plantilla, String usuario) {
		this.codigo = codigo;
		this.fechaEjecucion = fechaEjecucion;
		this.ipFirewall = ipFirewall;
		this.estado = estado;
		this.plantilla = plantilla;
		this.usuario = usuario;
	}
	
	public int getCodigo() {
		return codigo;
	}
	public Date getFechaEjecucion() {
		return fechaEjecucion;
	}
	public String getEstado() {
		return estado;
	}
	public String getPlantilla() {
		return plantilla;
	}
	public void setInforme(String informe) {
		this.informe = informe;
	}
	
}
