/*
 * Response body for the category calls in ApiClient: a status string and the list of categories.
 */
package cz.drasatia.webkamery.api.model;

import java.util.List;

public class CategoriesResponse {
    public String status;
    public List<Category> data;
}
