package app.location;

/**
 * A county (or the freeway police) and the page where the public files traffic reports.
 */
public final class CitySource {
    public final String name;
    public final String url;

    public CitySource(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
