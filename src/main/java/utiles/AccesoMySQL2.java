/*
 * Holds a single JDBC connection to a MySQL database on localhost, opened in the constructor and
 * kept until close is called. Each helper takes a complete SQL string, runs it on a new Statement
 * and turns SQLException into EAcceso with a fixed message. UPDATE and INSERT also require exactly
 * one affected row.
 */
package utiles;

import errores.EAcceso;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AccesoMySQL2 {
	private Connection conexion;
	private final String driver = "org.gjt.mm.mysql.Driver";
	private final String url = "jdbc:mysql://localhost/";

	public AccesoMySQL2(String sDSN, String user, String pass)
			throws EAcceso {
		try {
			// Loads the driver class by name; if it is not on the classpath the
			// ClassNotFoundException becomes EAcceso.
			Class.forName(driver);

			// La contraseña no se muestra en la traza
			System.out
					.println("AccesoMySQL2 CONEXION A BD: URL - USER - PASS = "
							+ url + sDSN + " - " + user + " - " + "****");

			conexion = DriverManager.getConnection(url + sDSN, user, pass);
		} catch (java.lang.ClassNotFoundException cnfex) {
			throw new EAcceso("Carga del driver de la B. D. fallida");
		} catch (SQLException sqlex) {
			throw new EAcceso("Conexión a la B.D. fallida. ¿Arrancada?");
		}
	}

	public Connection getConnection() {
		return conexion;
	}

	public ResultSet SELECT(String sSQL) throws EAcceso {
		try {
			Statement statement = conexion.createStatement();
			// The statement is left open because closing it would also close the returned
			// ResultSet, which the caller still has to read.
			ResultSet rs = statement.executeQuery(sSQL);

			return rs;
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL SELECT");
		}
	}

	public void DROP(String sSQL) throws EAcceso {
		try {
			Statement statement = conexion.createStatement();
			statement.executeUpdate(sSQL);
			statement.close();
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL DROP");
		}
	}

	public void CREATE(String sSQL) throws EAcceso {
		try {
			Statement statement = conexion.createStatement();
			statement.executeUpdate(sSQL);
			statement.close();
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL CREATE");
		}
	}

	public void UPDATE(String sSQL) throws EAcceso {
		try {
			Statement statement = conexion.createStatement();
			int iResult = statement.executeUpdate(sSQL);
			statement.close();
			// The statement has already run when this check happens, so updating zero or two rows
			// changes the data and still raises EAcceso.
			if (iResult != 1) {
				throw new EAcceso("Error ejecutando la sentencia SQL UPDATE");
			}
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL UPDATE");
		}
	}

	public void INSERT(String sSQL) throws EAcceso {
		// try-with-resources closes the statement even when the row-count check throws.
		try (Statement statement = conexion.createStatement()) {
			int iResult = statement.executeUpdate(sSQL);
			if (iResult != 1) {
				throw new EAcceso("Error ejecutando la sentencia SQL INSERT");
			}
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL INSERT");
		}
	}

	public void DELETE(String sSQL) throws EAcceso {
		try {
			Statement statement = conexion.createStatement();
			
			// Like DROP and CREATE, the affected count is ignored, so deleting no rows is not an
			// error.
			statement.executeUpdate(sSQL);
			statement.close();
		} catch (SQLException e) {
			throw new EAcceso("Error ejecutando la sentencia SQL DELETE");
		}
	}

	public void close() throws EAcceso {
		try {
			conexion.close();
		} catch (SQLException e) {
			throw new EAcceso("Error cerrando la conexión a la Base de Datos");
		} catch (Exception e) {
		}
	}

}
