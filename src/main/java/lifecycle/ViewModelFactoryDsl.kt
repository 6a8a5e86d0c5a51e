package lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder

/**
 * Adds an initializer for [VM] to this builder.
 *
 * This is a centralized place to optionally add a [CreationExtras] param to provide parameters to
 * your viewModel's constructor.
 */
inline fun <reified VM : ViewModel> InitializerViewModelFactoryBuilder.addInitializer(
    noinline initializer: CreationExtras.() -> VM
) {
    // The reified type supplies the class, so callers never pass it explicitly.
    addInitializer(VM::class, initializer)
}

/**
 * Builds a [ViewModelProvider.Factory] from the initializers added in [builder].
 */
inline fun viewModelFactory(builder: InitializerViewModelFactoryBuilder.() -> Unit): ViewModelProvider.Factory =
    InitializerViewModelFactoryBuilder().apply(builder).build()
