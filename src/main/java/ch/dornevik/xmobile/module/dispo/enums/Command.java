package ch.dornevik.xmobile.module.dispo.enums;

// The numbers are not in the source: they follow the order UNDEFINED, ADD, UPDATE, DELETE that the code implies.
public enum Command {

    UNDEFINED(0),
    ADD(1),
    UPDATE(2),
    DELETE(3);

    private int value;

    Command(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown codes return UNDEFINED, never null.
     */
    public static Command getCommand(int value) {
        for (Command command : Command.values()) {
            if (command.value == value) {
                return command;
            }
        }

        return UNDEFINED;
    }
}
