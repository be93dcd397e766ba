/*
 * Declares lookups between URLs and UI module names, where one module name can have several
 * canonical URLs.
 */
package managers.module.engines;

import java.util.List;

public interface IUrlMappingsEngine {

    public List<String> getCanonicalUrl(String uiModuleName);

    public String getUIModuleName(String url);

    public String getUrlAlias(String url);

    public String getUrl(String uiModuleName);

    public void dispose();
}
