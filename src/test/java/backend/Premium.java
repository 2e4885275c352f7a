package backend;

/** Test code only: a user's premium flag, which no request of the backend stand-in can switch. */
public final class Premium {

    public static void set(String userId, boolean premium) {
        synchronized (Server.store) {
            Store.User u = Server.store.users.get(Long.valueOf(userId));
            if (u != null)
                u.premium = premium;
        }
    }
}
