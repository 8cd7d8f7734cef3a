/*
 * Host stand-in: the addresses of this installation. The domain's context URL is a setting on this
 * machine: the system property domain.contextUrl, else http://localhost:8080/ierp.
 */
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
