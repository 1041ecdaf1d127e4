package pl.calmetix.diament2;

/**
 * All game text content: continent/country names, power-up descriptions, menu items.
 */
public abstract class GameStrings {

    /** Continent (world) names. */
    public static final String[] continents = new String[] {
            "Europa", "Azja", "Afryka", "Antarktyda", "Ameryka P\u0142d.", "Ameryka P\u0142n."
    };

    /** Country/region names per continent. */
    public static final String[][] countries = new String[][] {
        { "Islandia", "Wielka Brytania", "Belgia", "Francja", "Hiszpania", "Norwegia", "Dania",
                "Polska", "W\u0142ochy", "W\u0119gry", "Rosja", "Rosja Ural", "Ukraina", "Rumunia", "Grecja" },
        { "Syberia", "Kazachstan", "Arabia Saud.", "Jemen", "Krasnojarsk", "Mongolia", "Jakucja",
                "Jakuck", "Chiny", "Nepal", "Bangladzesz", "Birma", "Indie", "Wietnam", "Tajlandia" },
        { "Maroko", "Mauretania", "Niger", "Ghana", "Egipt", "Sudan", "Czad", "Sudan", "Etiopia",
                "Somalia", "Kongo", "Namibia", "Zimbabwe", "RPA", "Madagaskar" },
        { "Syowa", "Davis", "Casey", "Biegun po\u0142", "Dumont d'Urville", "Terra Nova", "Siple",
                "Rothera", "Almirante", "Filcner", "Halley Bay", "Sanae", "Wostok", "Rossa", "Artowski" },
        { "Argentyna", "Chile", "Boliwia", "Paragwaj", "Sao Paulo", "Alagoas", "Rio Grande", "Palmas",
                "Santa Cruz", "Lima", "Chiclayo", "Amazonka", "Macapa", "Kolumbia", "Wenezuela" },
        { "Meksyk", "Houston", "Memphis", "New York", "Chicago", "Oklahoma", "Roswell", "Denver",
                "Winnipeg", "Las Vegas", "Edmonton", "Whitehorse", "Anchorage", "FairBanks", "Cold Bay" }
    };

    /** Power-up names. */
    public static final String[] bonusNames = new String[] {
            "JEDEN RODZAJ", "WSZYSTKIE SPECJALNE", "LOSOWE", "BOMBA", "KRZY\u017bOWIEC", "CZAS", "PRZETASOWANIE"
    };

    /** Power-up descriptions, in the same order as the power-up names. */
    public static final String[] bonusDescriptions = new String[] {
            "Usuwa wszystkie diamenty wybranego koloru.",
            "Usuwa wszystkie specjalne diamenty na planszy.",
            "Usuwa dziesi\u0119\u0107 losowych diament\u00f3w.",
            "Usuwa wybrany diament + wszystkie s\u0105siednie diamenty",
            "Usuwa wszystkie diamenty w podanej kolumnie i wierszu",
            "Dodaje dodatkowe 60s do czasu",
            "Zamienia miejscami wszystkie diementy"
    };

    // ---- Menu strings (display labels) ----

    /** In-game menu items; the empty entry is a placeholder slot. */
    public static String[] menuItems = new String[] {
            "KONTYNUUJ", "OD NOWA", "ZADANIA", "", "MENU G\u0141\u00d3WNE"
    };

    /** Main menu items; empty entries are placeholder slots. */
    public static final String[] mainMenuItems = new String[] {
            "", "Info", "Zaskocz znajomego", "Inne gierki", "", "Wyj\u015bcie"
    };

    // ---- Task text per level per world [world][level] ----
    // Dimensions: 6 worlds × 15 levels × variable sub-lengths (empty where a level has no task).
    public static final String[][][] levelTasks = new String[][][] {
        // World 0 (Europa)
        { {}, {}, {}, {}, {}, {},
          {"Odpal bomb\u0119"},
          {}, {}, {},
          {"Uzyskaj 700 pkt. przy jednej zamianie."},
          {"Utw\u00f3rz ci\u0105g sk\u0142adaj\u0105cy si\u0119 z 5 diament\u00f3w"},
          {}, {}, {} },
        // World 1 (Azja)
        { {}, {}, {},
          {"Nie pope\u0142nij b\u0142\u0119du"},
          {}, {}, {}, {},
          {"Uzyskaj 1000 pkt. przy jednej zamianie."},
          {}, {}, {},
          {"Stw\u00f3rz 10 wybuchowych kamieni"},
          {}, {} },
        // World 2 (Afryka)
        { {}, {}, {}, {}, {}, {}, {},
          {"Nie pope\u0142nij b\u0142\u0119du"},
          {}, {},
          {"Stw\u00f3rz jeden ci\u0105g z 5 kamieni"},
          {"Uzyskaj 400 pkt. przy jednej zamianie."},
          {}, {}, {} },
        // World 3 (Antarktyda)
        { {},
          {"Zniszcz dwa murki"},
          {}, {},
          {"Nie daj zachorowa\u0107 wi\u0119cej ni\u017c 4 kamieniom"},
          {}, {}, {}, {},
          {"Zniszcz czaszk\u0119"},
          {"Stw\u00f3rz 10 wybuchowych kamieni"},
          {}, {}, {}, {} },
        // World 4 (Ameryka Płd.)
        { {}, {},
          {"Nie pope\u0142nij b\u0142\u0119du"},
          {},
          {}, {"Uzyskaj mno\u017cnik szybko\u015bci x5"}, {}, {},
          {"Uzyskaj 1300 pkt. przy jednej zamianie."},
          {}, {},
          {"Zniszcz sze\u015b\u0107 murk\u00f3w"}, {}, {}, {} },
        // World 5 (Ameryka Płn.)
        { {}, {}, {},
          {"Nie pope\u0142nij b\u0142\u0119du"},
          {}, {},
          {"Uzyskaj 1500 pkt. przy jednej zamianie."},
          {}, {},
          {"Zsu\u0144 czask\u0119 na sam d\u00f3\u0142 planszy"},
          {}, {},
          {"Utw\u00f3rz ci\u0105g sk\u0142adaj\u0105cy si\u0119 z 6 diament\u00f3w"},
          {}, {} }
    };
}
