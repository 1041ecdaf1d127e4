/*
 * Shows a talking-character dialog that slides in from the right screen edge, lets the player page
 * through text chosen by a stage number, then slides back out, while an eye overlay blinks at
 * random intervals. Each frame, update moves offsetX according to phase and the time elapsed since
 * the current animation began, paints the dialog through PagedDialog, then draws the eye if a
 * blink is running. phase and stateStart are shared between update and applyState: a stateStart of
 * Long.MIN_VALUE means the next animated frame records its own time as the start. loadContent
 * turns the content object, which must be an Integer, into the stage and selects that stage's
 * pages.
 */
package pl.calmetix.diament2;

/**
 * Talking-character dialog that slides in from the right edge, pages through the text chosen by
 * stage, then slides out. phase runs 0 slide-in, 1 interactive, 2 slide-out, 3 done. Only update
 * and applyState change it, and applyState forces 2 from any state.
 */
public final class Mascot extends PagedDialog {
    /**
     * Resting x position that the slide-in ends on. The constructor passes host.screenWidth to the
     * superclass instead of this value, so the dialog starts just past the right edge.
     */
    private int restX;
    public int stage;
    private int phase = 0;
    /**
     * Long.MIN_VALUE marks the start time as not yet taken, so the first frame of phase 0 or phase
     * 2 records its own t. Elapsed time therefore counts from that frame, not from construction or
     * from the applyState call.
     */
    private long stateStart = Long.MIN_VALUE;
    private GameImage eyeSprite;
    private long lastBlinkCycle;
    private long blinkStart;
    /**
     * Static, so every Mascot instance shares one interval, and it keeps its last value across
     * instances; update replaces it at each blink with 2000 plus GameContext.random(2000).
     */
    private static int blinkInterval = GameContext.random(2000) + 2000;
    
    public Mascot(GameScreen host, int x, int y, int width, int height, Object content, BitmapFont font) {
        // The x argument is not passed up; it is kept in restX, and the dialog begins at
        // host.screenWidth.
        super(host, host.screenWidth, y, width, height, content, font);
        restX = x;
    }
    
    public boolean finish() {
        // Becomes true only once the slide-out has passed 700 ms and set phase 3.
        return phase == 3;
    }
    
    /**
     * Runs once per frame with the current time t in milliseconds: it moves the dialog for phases
     * 0 and 2, leaves offsetX unchanged in phases 1 and 3, and paints in every phase.
     */
    public void update(Painter c, long t) {
        
        switch (phase) {
            
            case 0: {
                
                if (stateStart == Long.MIN_VALUE) {
                    // Taking the start on the first frame keeps the ease from skipping ahead when
                    // frames begin late.
                    stateStart = t;
                }
                
                // Only time differences are cast to int, so a large absolute t does not overflow
                // here. dt equal to 700 still takes the eased branch and reads index 255.
                int dt = (int) (t - stateStart);
                
                // (255 * dt) / 700 maps 0..700 ms onto table indices 0..255, so dt 350 gives 127
                // and quarticTable needs 256 entries. The >> 10 divides by 1024, so an entry of 1024
                // shifts the dialog by its full width. Past 700 ms it snaps to restX.
                if (dt > 700) {
                    offsetX = restX;
                    // Clearing the start time here lets a later slide-out take its own start
                    // frame.
                    stateStart = Long.MIN_VALUE;
                    phase = 1;
                } else {
                    // slide in from the right screen edge
                    offsetX = host.screenWidth - ((GameContext.quarticTable[((255 * dt) / 700)] * width) >> 10);
                }
                
            } break;
            
            case 2: {
                
                if (stateStart == Long.MIN_VALUE) {
                    stateStart = t;
                }
                
                int dt = (int) (t - stateStart);
                
                if (dt > 700) {
                    // Puts the dialog exactly at the right edge and ends the sequence. stateStart
                    // is not cleared here because phase 3 takes no further time.
                    offsetX = host.screenWidth;
                    phase = 3;
                } else {
                    // slide out past the right screen edge
                    offsetX = host.screenWidth - width + ((GameContext.quarticTable[((255 * dt) / 700)] * width) >> 10);
                }
                
            } break;
            
        }
        
        // Both are set before super.paint(t, c) so the painted frame uses this frame's time and
        // painter.
        localTime = t;
        graphics = c;
        super.paint(t, c);
        
        // The first frame normally starts a blink, because lastBlinkCycle starts at 0. Setting
        // lastBlinkCycle to t - 150 makes the next blink come interval minus 150 ms after this
        // one. With an interval of 2500 and a blink at t = 10000, lastBlinkCycle is 9850, so the
        // next blink starts once t passes 12350.
        if (t - lastBlinkCycle > blinkInterval) {
            blinkInterval = 2000 + GameContext.random(2000);
            lastBlinkCycle = t - 150;
            blinkStart = t;
        }
        if (t - blinkStart < 150) {
            // The eye is drawn for the first 150 ms of each blink, at a fixed 140 by 321 pixel
            // offset from the icon so that it follows the sliding dialog.
            c.drawImage(eyeSprite, offsetX + iconX + 140, offsetY + iconY + 321, 20);
        }
        
    }
    
    @Override
    public boolean onKey(int keyCode, int mode) {
        // Keys reach PagedDialog only in the interactive phase. During either slide, and after it,
        // they are swallowed by returning true.
        if (phase == 1) {
            return super.onKey(keyCode, mode);
        } else {
            return true;
        }
    }
    
    @Override
    public boolean onPointer(int button, int x, int y) {
        // Pointer input is gated by phase in the same way as keys, so taps during the animation
        // cannot turn pages.
        if (phase == 1) {
            return super.onPointer(button, x, y);
        } else {
            return true;
        }
    }
    
    @Override
    public void release() {
        super.release();
        // Asks the JVM for a garbage collection after the superclass has done its release.
        System.gc();
    }
    
    /**
     * Starts the slide-out from any phase. Called during the slide-in, it jumps the dialog to
     * screenWidth - width. Called after phase 3, it makes the dialog slide out again and clears
     * finish until that slide ends.
     */
    public void applyState() {
        phase = 2;
        stateStart = Long.MIN_VALUE;
    }
    
    @Override
    protected void loadContent(Object content) {
        
        // Loads every image this dialog uses before positioning from their sizes, so the getWidth
        // and getHeight calls below rely on these lookups having succeeded.
        pageIcon = GameApp.getImage("mascot");
        eyeSprite = GameApp.getImage("mascotEye");
        
        pageFrames = new GameImage[] { GameApp.getImage("mascotOpen"), null };
        
        frameData = new int[][] { {170, 477, 150}, {0, 0, 150} };
        revealInterval = 50;
        
        // Aligns the icon's right edge with the dialog's right edge. Its bottom sits 15 px below
        // the dialog top, so an icon 100 px high gets iconY -85 and rises above the panel.
        iconX = width - (pageIcon.image.getWidth());
        iconY = 15 - (pageIcon.image.getHeight());
        
        okIcon = GameApp.getImage("daR");
        // Button area is twice the height of the ok icon image.
        buttonHeight = (okIcon.image.getHeight() << 1);
        
        background = GameApp.getImage("x");
        // Places the background at the dialog's right edge and raises it by the icon height,
        // matching the icon's vertical reach.
        backgroundX = width;
        backgroundY = -(pageIcon.image.getHeight());
        
        alignFlags = 24;
        // content must be an Integer, or this cast throws ClassCastException. The value chooses
        // the text below.
        stage = ((Integer) content).intValue();
        
        panelColor = 0xFF2B2F2D; //r 43, g 47, b 45
        scrollColor = 0xFFA89888; //r 168, g 152, b 136
        scrollTrackColor = 0xFF50473F; //r 80, g 71, b 63
        
        // A stage with no case here, such as a negative number or one above 32, assigns no pages
        // in this method.
        switch (stage) {
            
            case 0: {
                
                // Stage 0 has five pages and sets no navigation arrays.
                pages = new String[] {
                    "Nazywam si\u0119 Archi, chc\u0119 by\u015bmy razem odnale\u017ali zaginion\u0105 Atlantyd\u0119! Mam ju\u017c pewien trop i potrzebuj\u0119 Twojej pomocy",
                    "Tym tropem jest wyryta w skale mapa, kt\u00f3ra wska\u017ce drog\u0119 do wyspy. Niestety jest ona niekompletna. Brakuje w niej sze\u015bciu szlachetnych kamieni",
                    "Dowiedzia\u0142em si\u0119, \u017ce brakuj\u0105ce kamienie rozsiano w kawa\u0142kach po ca\u0142ym \u015bwiecie. Musimy je skompletowa\u0107! Do tego w\u0142a\u015bnie potrzebna mi Twoja pomoc",
                    "Na pocz\u0105tek udamy si\u0119 do Europy gdzie mam informacj\u0119 o 15 kawa\u0142kach pierwszego kamienia - bursztynu. Dok\u0142adnie powiem Ci co masz robi\u0107",
                    "Gdy uda nam si\u0119 zdoby\u0107 bursztyn poka\u017c\u0119 Ci jak wygl\u0105da mapa. Nie ma czasu do stracenia, lecimy na Islandi\u0119!"
                };
                
            } break;
            
            case 1: {
                
                // The last page adds Board.levels[0][0].targetScore to its text when loadContent
                // runs, so a later change to that score does not update the page.
                pages = new String[] {
                    "Wiem, \u017ce to by\u0142 d\u0142ugi lot, ale teraz musimy zabra\u0107 si\u0119 do roboty. Przed Tob\u0105 diamenty, kt\u00f3re musimy uporz\u0105dkowa\u0107 by znale\u017a\u0107 nasz kamie\u0144",
                    "U\u0142o\u017c 3 albo wi\u0119cej diament\u00f3w tego samego rodzaju obok siebie w kolumnie (pionowo) lub w wierszu (poziomo).",
                    "Zobacz jakie to proste. Przesu\u0144 zaznaczony czerwony diament w prawo.",
                    "Nie tak! M\u00f3wi\u0142em CZERWONY diament w 2 kolumnie i 3 wierszu w prawo. Ech...",
                    "O to chodzi\u0142o! Zb\u0119dne 3 diamenty zosta\u0142y usuni\u0119te! W nagrod\u0119 dostajesz 10 punkt\u00f3w. Po lewej stronie pod plansz\u0105 masz wy\u015bwietlone ile punkt\u00f3w jeszcze musisz zdoby\u0107.",
                    "No dobra, a teraz spr\u00f3buj zniszczy\u0107 4 diamenciki jednocze\u015bnie. Spr\u00f3buj przesun\u0105\u0107 zielony diament w lewo.",
                    "Nie tak! M\u00f3wi\u0142em ZIELONY diament w 4 kolumnie, 3 wiersz w lewo!",
                    "Wuala! Niez\u0142e co? Stworzyli\u015bmy diament wybuchowy. U\u0142\u00f3\u017c go w poziomy ci\u0105g, a zobaczysz co si\u0119 stanie...",
                    "W ten spos\u00f3b chyba nie utworzysz ci\u0105gu z wybuchowym diamentem. Skup si\u0119!",
                    "Kabum! Da\u0142e\u015b czadu. Tak dalej! Ciekawe co si\u0119 stanie jak utworzysz ci\u0105g sk\u0142adaj\u0105cy si\u0119 z 5 diament\u00f3w...",
                    "Nie b\u0119d\u0119 Ci m\u00f3wi\u0142, sam sobie sprawd\u017a ;) No dobra. Pobaw si\u0119 troch\u0119 i spr\u00f3buj uzyska\u0107 " + Board.levels[0][0].targetScore + " pkt. Powodzenia!"
                };
                
                // Both arrays are indexed like pages and have 11 entries for its 11 pages. The
                // other stages that set them, 8, 9 and 11, also give them one entry per page.
                forwardDisabled = new boolean[] { false, false, true, true, false, true, true, true, true, false, false };
                backDisabled = new boolean[] { false, false, false, true, true, true, true, true, true, true, false };
                
            } break;
            
            case 2: {
                
                pages = new String[] {
                    "Nareszcie! Pierwsza cz\u0119\u015b\u0107 bursztynu jest ju\u017c widoczna! Widzisz go? To ten pulsuj\u0105cy okr\u0105g...",
                    "Teraz tak przestawiaj diamenty, aby bursztyn spad\u0142 na d\u00f3\u0142 planszy. Wtedy b\u0119dziemy mogli go zabra\u0107 i uzupe\u0142ni\u0107 fragment mapy! Do dzie\u0142a."
                };
                
            } break;
            
            case 3: {
                
                pages = new String[] {
                    "Zobacz, oto nasza mapa. Pierwszy kawa\u0142ek bursztynu ju\u017c mamy. Jeszcze tylko 14. Kolejny przystanek - Wielka Brytania. Jed\u017amy!"
                };
                
            } break;
            
            case 4: {
                
                pages = new String[] {
                    "Czas zdoby\u0107 kolejny kawa\u0142ek! Na przysz\u0142o\u015b\u0107 list\u0119 zada\u0144 do wykonania mo\u017cesz zobaczy\u0107 pod przyciskiem \"PAUZA\".",
                    "Poza tym zobaczysz j\u0105 na pocz\u0105tku ka\u017cdej planszy. Oto aktualna lista..."
                };
                
            } break;
            
            case 5: {
                
                pages = new String[] {
                    "Kto\u015b drepcze nam po pi\u0119tach. Musimy si\u0119 spieszy\u0107! Pode mn\u0105 masz pasek post\u0119pu, kt\u00f3ry wska\u017ce Ci ile czasu zosta\u0142o nam na dan\u0105 plansz\u0119",
                    "Musimy znale\u017a\u0107 kolejn\u0105 cz\u0119\u015b\u0107 kamienia w ci\u0105gu " + GameContext.formatTime(Board.levels[0][2].timeLimit) + " Dasz rad\u0119?"
                };
                
            } break;
            
            case 6: {
                
                pages = new String[] {
                    "Musz\u0119 Ci\u0119 jeszcze bardziej zmobilizowa\u0107, bo nie mamy zbyt wiele czasu na zebranie wszystkich kamieni.",
                    "Im szybciej b\u0119dziesz ustawia\u0142 kamienie tym wi\u0119cej punkt\u00f3w b\u0119dziesz zdobywa\u0142.",
                    "Aktualny mno\u017cnik punkt\u00f3w znajduje si\u0119 pode mn\u0105 po prawej stronie. Do dzie\u0142a!"
                };
                
            } break;
            
            case 7: {
                
                pages = new String[] {
                    "\"Usu\u0144 zadan\u0105 ilo\u015b\u0107 kamieni\"? O co w tym zadaniu chodzi?",
                    "Dobra, szybki telefon do znajomego i ju\u017c wiem! Musisz zniszczy\u0107 tyle diament\u00f3w danego koloru ile jest na liczniku na dole. Pro\u015bcizna!"
                };
                
            } break;
            
            case 8: {
                
                pages = new String[] {
                    "Robi si\u0119 coraz trudniej. Na szcz\u0119\u015bcie zdoby\u0142em bomb\u0119! By jej u\u017cy\u0107 naci\u015bnij czerwon\u0105 ikon\u0119, t\u0119 kt\u00f3ra teraz miga",
                    "Poczekaj! Bomb\u0119 musisz na\u0142adowa\u0107 - zniszcz tyle czerwonych diament\u00f3w ile wskazuje pasek pod ikon\u0105. Spr\u00f3bujmy..."
                };
                
                // Only the forward array is set for this stage. Its two entries match the two
                // pages.
                forwardDisabled = new boolean[] { true, false };
                
            } break;
            
            case 9: {
                
                pages = new String[] {
                    "Bomba na\u0142adowana. Wybierz gdzie j\u0105 odpali\u0107, a potem naci\u015bnij to miejsce ponownie, a nast\u0105pi wybuch!",
                    "Wielkie kabum! To mi si\u0119 podoba! Aby znowu skorzysta\u0107 z bomby musisz j\u0105 znowu na\u0142adowa\u0107."
                    
                };
                
                forwardDisabled = new boolean[] { true, false };
                // Stage 9 sets both arrays, two entries each, for its two pages.
                backDisabled = new boolean[] { false, true };
                
            } break;
            
            case 10: {
                
                pages = new String[] {
                    "Tego si\u0119 obawia\u0142em. Podrzucili nam czaszk\u0119. Nie mo\u017cemy tworzy\u0107 wybuch\u00f3w wok\u00f3\u0142 niej ani jej dytyka\u0107!",
                    "Mo\u017cemy j\u0105 jedynie zsun\u0105\u0107 na sam d\u00f3\u0142, rozwali\u0107 wybuchem lub zniszczy\u0107 jednym z dopalaczy. Za pozbycie si\u0119 czaszki dostaniemy 1000 pkt."
                };
                
            } break;
            
            case 11: {
                
                pages = new String[] {
                    "Mam nowy dopalacz! Nazywa si\u0119 troch\u0119 g\u0142upio:  \"" + GameStrings.bonusNames[2] + "\". To st\u0105d, \u017ce usuwa losowe kamienie na planszy.",
                    "Niestety w plecaku mam miejsce tylko na jeden dopalacz. Musisz wybra\u0107, kt\u00f3ry bierzemy. Kliknij na niego, a zobaczysz opis.",
                    "No super. Dwukrotne klikni\u0119cie doda go do plecaka. Kolejne klikni\u0119cie usunie go z plecaka, je\u015bli zmienisz zdanie. Spr\u00f3buj...",
                    "No i jest. Nie widzisz? Aaaa... Zas\u0142aniam Ci. Ju\u017c uciekam..."
                };
                
                // These four-entry arrays match the four pages of stage 11.
                forwardDisabled = new boolean[] { false, true, true, false };
                backDisabled = new boolean[] { false, false, true, true };
                
            } break;
            
            case 12: {
                
                pages = new String[] {
                    "Hmm... Cze\u015b\u0107 diament\u00f3w zamarz\u0142a. Spr\u00f3bujmy zniszczy\u0107 s\u0105siedni diament. Mo\u017ce si\u0119 odmro\u017c\u0105."
                };
                
            } break;
            
            case 13: {
                
                pages = new String[] {
                    "Jeste\u015bmy w g\u00f3rach, dlatego sporo tu kamieni. Nie da rady ich ruszy\u0107. Najlepiej niech same spadn\u0105 na sam d\u00f3\u0142."
                };
                
            } break;
            
            case 14: {
                
                pages = new String[] {
                    "Kupi\u0142em nowy plecak. Mamy dodatkowe miejsce na dopalacze! Nie dzi\u0119kuj..."
                };
                
            } break;
            
            case 15: {
                
                pages = new String[] {
                    "Prawie ca\u0142y bursztyn jest nasz! Jeszcze tylko jeden kawa\u0142ek. Troch\u0119 dziwna plansza, bo ma nieregularne kszta\u0142ty, ale dasz rad\u0119!"
                };
                
            } break;
            
            case 16: {
                
                pages = new String[] {
                    "Hurra! To dzia\u0142a. Pierwszy kamie\u0144 jest na swoim miejscu. Lecimy dalej! Teraz czas na Azj\u0119!"
                };
                
            } break;
            
            case 17: {
                
                pages = new String[] {
                    "Uwa\u017caj! Na tej planszy nie mo\u017cesz zrobi\u0107 b\u0142\u0119du podczas zmiany kamieni, bo b\u0119dziemy w g\u0142\u0119bokiej... dziurze!"
                };
                
            } break;
            
            case 18: {
                
                pages = new String[] {
                    "Kolejna paczka dotar\u0142a, tym razem dostali\u015bmy dopalacz \"" + GameStrings.bonusNames[0] + "\"",
                    "Przy jego pomocy mo\u017cemy rozwali\u0107 wszystkie diamenty danego rodzaju na planszy."
                };
                
            } break;
            
            case 19: {
                
                pages = new String[] {
                    "No i pi\u0119knie. Dwa kamienie ju\u017c mamy! Teraz czas zdoby\u0107 diament! Gdzie? Oczywi\u015bcie w Afryce!"
                };
                
            } break;
            
            case 20: {
                
                pages = new String[] {
                    "Kolejny nowy dopalacz to: \"" + GameStrings.bonusNames[5] + "\". U\u017cyj go, a dostaniesz dodatkowo " + GameContext.formatTime(60000) + " czasu."
                };
                
            } break;

            // Stages 27 and 21 fall through to the same single page.
            case 27:
            case 21: {
                
                pages = new String[] {
                    "Kolejny plecak zakupiony. Mamy dodatkowe miejsce na dopalacze!"
                };
                
            } break;
            
            case 22: {
                
                pages = new String[] {
                    "Kilka kamieni zapl\u0105ta\u0142o si\u0119 w liany. Postaraj si\u0119 stworzy\u0107 kilka wybuch\u00f3w wok\u00f3\u0142 nich - mo\u017ce p\u0119kn\u0105 ;)"
                };
                
            } break;
            
            case 23: {
                
                pages = new String[] {
                    "Gor\u0105co w tej Afryce, prawda? No to w nast\u0119pn\u0105 misj\u0119 zabierz ze sob\u0105 co\u015b ciep\u0142ego, bo lecimy na Antarktyd\u0119..."
                };
                
            } break;
            
            case 24: {
                
                pages = new String[] {
                    "I kolejny dopalacz dost\u0119pny: \"" + GameStrings.bonusNames[4] + "\". U\u017cywaj go ostro\u017cnie, ma bardzo du\u017c\u0105 moc!"
                };
                
            } break;
            
            case 25: {
                
                pages = new String[] {
                    "Cholerni Eskimosi zostawili na nas przeszkody w postaci murk\u00f3w. Mo\u017cemy je rozwali\u0107 jedynie przy pomocy eksplozji."
                };
                
            } break;
            
            case 26: {
                
                pages = new String[] {
                    "Ups... W jednej z powsta\u0142ych szczelin siedzia\u0142 jaki\u015b wirus i zarazi\u0142 jeden z kamieni.",
                    "Wirus powoli b\u0119dzie si\u0119 rozprzestrzenia\u0142 na kolejne kamienie. Tylko wybuch w jego okolicy go zatrzyma!"
                };
                
            } break;
            
            case 28: {
                
                pages = new String[] {
                    "Szmaragd jest nasz! Jeszcze tylko dwa kamienie i droga do Atlantydy stanie otworem!"
                };
                
            } break;
            
            case 29: {
                
                pages = new String[] {
                    "Nareszcze! Mamy dost\u0119p do wszystkich dopalaczy. Teraz odnajdziemy pozosta\u0142e kamienie w mgnieniu oka ;)"
                };
                
            } break;

            case 30: {
                
                pages = new String[] {
                    "Jeste\u015bmy ju\u017c tak blisko... Jeszcze tylko jedna cz\u0119\u015b\u0107 Aleksandrytu i b\u0119dziemy mieli wszystkie kamienie"
                };
                
            } break;

            
            case 31: {
                
                pages = new String[] {
                    "Nareszcie! Czeka\u0142em na ten moment od dawna. W ko\u0144cu Atlantyda b\u0119dzie nasza!",
                    "Jeste\u015b gotowy?! Atlantydo poka\u017c si\u0119..."
                };
                
            } break;
            
            case 32: {
                
                // Stage 32 is the highest stage with text, and its two pages set no navigation
                // arrays.
                pages = new String[] {
                    "Hurra! Atlantyda zdobyta. B\u0119dziemy bogaci!!!",
                    "Oczywi\u015bcie po\u0142owa \u0142upu jest Twoja. Bez Ciebie nie da\u0142bym rady :)"
                };
                
            } break;
            
        }
        
    }
    
}
