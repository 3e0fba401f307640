/*
 * A country name paired with its list of city names.
 */
package az.ustad.vgadajslovo.Model;

import java.util.List;

public class CountryItem {
    public String CountryName;
    public List<String> Cities;
}
