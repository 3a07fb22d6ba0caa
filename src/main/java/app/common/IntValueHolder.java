/*
 * Holds one int that is supplied to its constructor.
 */
package app.common;

public class IntValueHolder {

        public IntValueHolder(int value) {
            super();
            this.value = value;
        }

        private int value;

}
