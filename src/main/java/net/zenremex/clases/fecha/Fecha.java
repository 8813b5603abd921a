package net.zenremex.clases.fecha;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Fecha de la aplicacion. Una fecha vacia (sin valor) se representa con una Fecha cuyo esNulo()
 * es cierto, nunca con null.
 */
public class Fecha implements java.io.Serializable {

	private static final String FORMATO_LARGO = "dd/MM/yyyy HH:mm:ss";

	private static final String FORMATO_CORTO = "dd/MM/yyyy";

	private Date fecha = null;

	/**
	 * La fecha y hora actuales.
	 */
	public Fecha() {
		fecha = new Date();
	}

	public Fecha(Timestamp ts) {
		if (ts != null) {
			fecha = new Date(ts.getTime());
		}
	}

	/**
	 * Acepta dd/MM/yyyy HH:mm:ss y dd/MM/yyyy; null o vacio da una fecha vacia.
	 */
	public Fecha(String valor) throws FechaException {
		if (valor == null || valor.trim().equals("")) {
			return;
		}
		String texto = valor.trim();
		SimpleDateFormat formato = new SimpleDateFormat(texto.length() > FORMATO_CORTO.length() ? FORMATO_LARGO : FORMATO_CORTO);
		formato.setLenient(false);
		try {
			fecha = formato.parse(texto);
		} catch (ParseException pe) {
			throw new FechaException("FECHA ERRONEA: " + valor);
		}
	}

	public boolean esNulo() {
		return fecha == null;
	}

	/**
	 * dd/MM/yyyy HH:mm:ss, o null para una fecha vacia.
	 */
	public String fechaAString() throws FechaException {
		return formatea(FORMATO_LARGO);
	}

	/**
	 * dd/MM/yyyy, o null para una fecha vacia.
	 */
	public String getFechaCorta() throws FechaException {
		return formatea(FORMATO_CORTO);
	}

	public Timestamp fecha2Timestamp() {
		return fecha == null ? null : new Timestamp(fecha.getTime());
	}

	/**
	 * La fecha como literal SQL de Oracle.
	 */
	public String fecha2Query() {
		if (fecha == null) {
			return "NULL";
		}
		return "TO_DATE('" + formatea(FORMATO_CORTO) + "','DD/MM/YYYY')";
	}

	/**
	 * Dias naturales transcurridos desde la fecha dada hasta esta.
	 */
	public long diferenciaDias(Fecha desde) {
		ZoneId zona = ZoneId.systemDefault();
		return ChronoUnit.DAYS.between(desde.fecha.toInstant().atZone(zona).toLocalDate(),
				fecha.toInstant().atZone(zona).toLocalDate());
	}

	public String toString() {
		return fecha == null ? "" : formatea(FORMATO_LARGO);
	}

	private String formatea(String formato) {
		return fecha == null ? null : new SimpleDateFormat(formato).format(fecha);
	}
}
