// Stand-in for the options picker's select listener (library not identified; the callers import it as
// picker.OnOptionsSelectListener): the chosen position and item of up to three columns.
package picker;

public interface OnOptionsSelectListener<T> {
    void onOptionsSelect(int opt1, T option1, int opt2, T option2, int opt3, T option3);
}
