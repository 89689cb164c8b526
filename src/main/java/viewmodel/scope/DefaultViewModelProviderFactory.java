/*
 * A stateless ViewModelProvider.Factory shared through INSTANCE. It turns the requested KClass
 * into its Java class and hands creation to JvmViewModelProviders, without using the
 * CreationExtras.
 */
package viewmodel.scope;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;

import kotlin.reflect.KClass;

import androidx.lifecycle.viewmodel.internal.JvmViewModelProviders;

public final class DefaultViewModelProviderFactory implements ViewModelProvider.Factory {

    public static final DefaultViewModelProviderFactory INSTANCE = new DefaultViewModelProviderFactory();

    @Override
    public final ViewModel create(KClass modelClass, CreationExtras extras) {
        return JvmViewModelProviders.INSTANCE.createViewModel(JvmClassMappingKt.getJavaClass(modelClass));
    }
}
