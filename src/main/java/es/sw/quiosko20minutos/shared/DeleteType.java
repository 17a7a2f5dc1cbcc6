/*
 * Two-value choice between deleting a single item and deleting all items.
 */
package es.sw.quiosko20minutos.shared;

public enum DeleteType{
    ONE, ALL
}
