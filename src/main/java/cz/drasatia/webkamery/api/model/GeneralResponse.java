/*
 * Response body for the webcam calls in ApiClient: a status string and the list of webcams.
 */
package cz.drasatia.webkamery.api.model;

import java.util.ArrayList;

public class GeneralResponse {
    public String status;
    public ArrayList<Webcam> data;
}
