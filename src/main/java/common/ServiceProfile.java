package common;

/**
 * A service profile a contact can be given (stored with the contact by id).
 */
public class ServiceProfile {
    public int id;
    public String name;

    public ServiceProfile(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
