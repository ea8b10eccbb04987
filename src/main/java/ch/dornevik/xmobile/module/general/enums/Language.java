package ch.dornevik.xmobile.module.general.enums;

// The code is not in the source: "IT" is taken as the language code the server sends for Italian.
public enum Language {
    UNDEFINED(""),
    ITALIAN("IT");

    private final String value;

    Language(String value){
        this.value = value;
    }

    public String getValue(){
        return this.value;
    }

    /**
     * Null, unknown codes and the empty string all return UNDEFINED, never null.
     */
    public static Language getLanguage(String value){
        for(Language language : Language.values()){
            if(language.value.equals(value)){
                return language;
            }
        }

        return UNDEFINED;
    }
}
