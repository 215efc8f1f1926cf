/*
 * Endpoint addresses built once from a base URL that the renritia.base system property can
 * override. Entries containing %1$s-style placeholders are patterns for String.format, filled by
 * position: %s slots take text and %d slots take integers.
 */
package com.renritia.web;

public class Urls {

    public static final String BASE = System.getProperty("renritia.base", "https://helpdesk.example");

    public static final String LOGIN = BASE + "/login.php";
    public static final String SIGN_UP = BASE + "/sign_up.php";
    public static final String OTHER_SIGN_UP = BASE + "/other_login.php";
    public static final String CHECK_LOGIN = BASE + "/365APP/getVersion.php";
    public static final String RESET_PASSWORD = BASE + "/reset_password.php?email=%1$s";
    public static final String UPDATE_PASSWORD = BASE + "/change_password.php";
    public static final String GET_TICKET_LIST = BASE + "/get_all_tickets.php?user=%1$s";
    public static final String GET_TICKET_DETAILS = BASE + "/get_ticket_by_number.php?ticket=%1$d";
    public static final String NEW_TICKET = BASE + "/new_ticket.php?Title=%1$s&Subject=%2$s&Body=%3$s&user=%4$s&Type=%5$d";
    public static final String SEND_NEW_REPLY = BASE + "/update_ticket.php?TicketId=%1$d&Subject=%2$s&Body=%3$s&email=%4$s";

}
