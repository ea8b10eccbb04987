/*
 * Customer projects keyed by numeric id; getProject maps a stored id back to its constant. Most
 * ids are four-digit project numbers, but the MANDANT_ constants reuse the small ids 1 and 2.
 */
package ch.dornevik.xmobile.module.general.enums;

public enum Project {
    UNDEFINED(0),
    DORNEVIK_MESSE(1000),
    MAXMUELLER(1012),
    JOSEFFREY(1014),
    DUERING(1023),
    ZUERCHER(1024),
    MUEHLE(1029),
    JAKOB_GSCHWEND(1033),
    /**
     * The ids 1 and 2 each appear twice among the MANDANT_ constants, here and at the
     * NEUNESCHWANDER mandants below.
     */
    MANDANT_JAKOBGSCHWEND(1),
    MANDANT_STADLER(2),
    MINDER(1084),
    KILCHMANN(1088),
    NEUNESCHWANDER(1089),
    MANDANT_NEUNESCHWANDER_MULDENSERVICE(1),
    MANDANT_NEUNESCHWANDER_ENTSORGUNGSCENTER(2),
    MUELLERKIES(1091),
    FRUTIGER(1120),
    FLUECKIGER(1131),
    SPRUENGLI(1165),
    NYFFENEGGER(1184),
    ANDREY(1198),
    BTW(1326),
    ISS_KANAL(1344),
    HAEFELI(1376),
    ZIMMERMANN(1387),
    TITIMHOF(1395),
    PFENNIGER(1423),
    WERMELINGER(1432),
    HUNN(1436),
    RUEDI_ZUERCHER(1470),
    RISCH(1602),
    TWERENBOLD(1612),
    GSCHWEND(1643),
    GEIGES(1662),
    TRAVECO(1667),
    VOEGELE(1694),
    STUERMSFS(1712),
    ABDERHALDEN(1724),
    BRINER(1742),
    AMSLER(1743),
    MANGOLD(1782),
    CAMION(1789),
    BAENZIGER(1864),
    ECKERT(1947),
    OTTO_KELLER(1964),
    STIFFLER(2244),
    BETSCHARTS(2615),
    /**
     * HUEGLI's 1185 breaks the ascending order. Lookup ignores order except where ids repeat.
     */
    HUEGLI(1185),
	HUBER_KANALSERVICE(2747),
    AWEKA(8695);


    private final int value;

    Project(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Scans in declaration order and returns the first match, so 1 gives MANDANT_JAKOBGSCHWEND and
     * 2 gives MANDANT_STADLER, and the NEUNESCHWANDER mandant constants are never returned here.
     * Unknown ids give UNDEFINED.
     */
    public static Project getProject(int projectId){
        for(Project project : Project.values()){
            if(project.value == projectId){
                return project;
            }
        }

        return UNDEFINED;
    }

}
