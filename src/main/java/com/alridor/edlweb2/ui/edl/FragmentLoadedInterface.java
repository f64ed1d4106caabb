/*
 * Callback through which a fragment reports, by its simple class name, that its view has been
 * created.
 */
package com.alridor.edlweb2.ui.edl;

public interface FragmentLoadedInterface {

    void onFragmentViewCreated(String classSimpleName);

}
