package net.obj;

/**
 * Datos intercambiados con SEPE por los servicios de comunicaciones.
 */
public class InfoComunicaciones extends InfoEntidad {
}
