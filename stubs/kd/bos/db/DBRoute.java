/* Host stand-in: the database a statement runs on; this host has one, the in-memory store. */
package kd.bos.db;

public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
