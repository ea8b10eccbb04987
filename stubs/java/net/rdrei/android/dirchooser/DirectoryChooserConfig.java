// Stand-in for the DirectoryChooser library: what DirectoryChooserActivity shows, passed to it as an
// intent extra.
package net.rdrei.android.dirchooser;

import java.io.Serializable;

public class DirectoryChooserConfig implements Serializable {

    final String initialDirectory;

    private DirectoryChooserConfig(String initialDirectory) {
        this.initialDirectory = initialDirectory;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String initialDirectory = "/";

        /**
         * This stand-in creates no folders, so the name is not kept.
         */
        public Builder newDirectoryName(String newDirectoryName) {
            return this;
        }

        public Builder initialDirectory(String initialDirectory) {
            this.initialDirectory = initialDirectory;
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig(initialDirectory);
        }
    }
}
