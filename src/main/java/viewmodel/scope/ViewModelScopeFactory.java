package viewmodel.scope;

import androidx.lifecycle.P_2;
import androidx.lifecycle.S_2;

import extras.CreationExtras;

import reflection.ClassMapping;

import runtime.KotlinClass;

import scopes.ViewModelScopes;

/**
 * Stateless factory shared through INSTANCE; the creation extras are ignored and only the model
 * class decides the result.
 */
public final class ViewModelScopeFactory implements S_2 {

    public static final ViewModelScopeFactory INSTANCE = new ViewModelScopeFactory();

    @Override
    public final P_2 b(KotlinClass modelClass, CreationExtras extras) {
        // Converts the Kotlin class to its Java class before delegating.
        return ViewModelScopes.create(ClassMapping.getJavaClass(modelClass));
    }
}
