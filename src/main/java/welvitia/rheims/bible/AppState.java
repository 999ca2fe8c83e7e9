package welvitia.rheims.bible;

/** The name under which VersesActivity reads the application's shared state. */
public class AppState extends SeconSwear {}
