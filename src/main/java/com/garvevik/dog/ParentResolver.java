package com.garvevik.dog;

/**
 * Finds the parent that an activity's Up opens: the first class named by its
 * getParentClassNamesArray() that exists.
 */
public class ParentResolver {

    /**
     * @param style the navigation style; "material" is the app's only one
     * @return whether the activity has a parent that exists
     */
    public boolean isReachable(AndromoActivity activity, String style) {
        return findParentClass(activity) != null;
    }

    static Class<?> findParentClass(AndromoActivity activity) {
        for (String name : activity.getParentClassNamesArray()) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // Try the next name.
            }
        }
        return null;
    }
}
