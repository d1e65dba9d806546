/*
 * Callback that receives the string the user entered.
 */
package camera.edit;

public interface TextInputListener {

    void onTextInput(String inputText);

}
