/*
 * Prints each Configuration getter's result for keys under "app.", once with just the key and once
 * with a fallback, so the printed lines show what the configuration holds and which fallback
 * applied.
 */
import com.zoho.conf.Configuration;

public class Example
{
    public static void main(String[] args)
    {
        System.out.println("app.name = " + Configuration.getString("app.name"));
        System.out.println("app.owner = " + Configuration.getString("app.owner", "nobody"));
        System.out.println("app.debug = " + Configuration.getBoolean("app.debug"));
        // Unlike the other fallbacks, the getBoolean fallback is the text "true", not a boolean.
        System.out.println("app.cache = " + Configuration.getBoolean("app.cache", "true"));
        System.out.println("app.port = " + Configuration.getInteger("app.port"));
        System.out.println("app.threads = " + Configuration.getInteger("app.threads", 4));
        System.out.println("app.maxBytes = " + Configuration.getLong("app.maxBytes"));
        System.out.println("app.timeout = " + Configuration.getLong("app.timeout", 30000L));
    }
}
