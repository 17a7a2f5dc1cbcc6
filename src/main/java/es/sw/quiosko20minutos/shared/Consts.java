/*
 * Shared constant values: the base address and endpoint paths of the REST service, API keys,
 * analytics site identifiers, tab name strings, tab selection values and a social account name.
 * Classes read them by implementing or referencing this interface.
 */
package es.sw.quiosko20minutos.shared;

public interface Consts {
    //API
    String DOMAIN_API = "https://www.20minutos.es/rest/";
    String PRIVATE_API_KEY = "YOUR_PRIVATE_API_KEY";
    String PUBLIC_API_KEY = "YOUR_PUBLIC_API_KEY";
    String REST_PUBLICATION_LIST = "newsstands/";
    /**
     * Each endpoint path here carries one %s placeholder that has to be filled by a format call
     * before the path is requested.
     */
    String REST_PUBLICATION_LAST_EDITIONS = "newsstands/publication-editions/%s/";
    String REST_EDITION_SEARCH = "newsstands/date-editions/%s/";
    String REST_NOTIFICATIONS_GET = "newsstands/notifications/get/%s/";
    String REST_NOTIFICATIONS_SEND = "newsstands/notifications/send/%s/";
    String REST_NOTIFICATIONS_SET = "newsstands/notifications/set/%s/";


    //SITE_ID Xiti database
    String SITEID = "552112";

    //TABS
    String TAB_RECENT = "inicio";
    String TAB_LIBRARY = "biblioteca";
    String TAB_FINDER = "buscador";
    String TAB_FINDER_LIST = "buscador-resultados";
    String TAB_EDITION_LIST = "publicacion";
    String TAB_SETTINGS = "tab_settings";
    String SUBDOMAIN = "logc406";
    String SUBSITEID = "";

    //SELECTION TAB VALUES
    String Inicio = "1";
    String Biblioteca = "3";
    String Buscador = "4";
    String Ajustes = "5";

    //SOCIAL NETWORKS
    String TWITTER_ACCOUNT = "20m";
}
