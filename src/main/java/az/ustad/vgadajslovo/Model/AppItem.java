/*
 * Describes an app entry: icon URL, link, package name, name and description.
 */
package az.ustad.vgadajslovo.Model;

public class AppItem {
    public String IconUrl;
    public String Url;
    public String PackageName;
    public String Name;
    public String Description;
}
