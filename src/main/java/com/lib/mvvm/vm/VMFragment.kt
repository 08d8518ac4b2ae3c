/*
 * Gives a fragment a view model whose class comes from the first type argument of its direct
 * superclass, created at onCreate through VMFactory in a fragment-scoped provider; getShareVm uses
 * the same factory scoped to the host activity. onDestroyView clears that view model's bindings.
 */
package com.lib.mvvm.vm

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import java.lang.reflect.ParameterizedType

abstract class VMFragment<T : BaseViewModel> : Fragment() {
    lateinit var mViewModel: T

    private val vmFactory: VMFactory by lazy {
        // Requires the fragment to be attached when first used.
        VMFactory(context!!)
    }

    @Throws(Exception::class)
    fun <VM : ViewModel> getShareVm(clazz: Class<VM>): VM {
        activity?.let {
            ViewModelProvider(it, vmFactory).get<VM>(clazz).let { result ->
                return result
            }
        }
        throw Exception("Invalid Activity")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var paramsClazz: Class<ViewModel>? = null

        javaClass.let {
            val genericSuper = it.genericSuperclass
            // For class B : A() where A : VMFragment<MyVm>, B's superclass is the plain class A,
            // so this branch returns and mViewModel stays unset.
            if (genericSuper !is ParameterizedType) {
                Log.w("ReflectUtils", "clazz '$it' is has no generic parameter")
                return@let
            } else {
                val actualTypes = genericSuper.actualTypeArguments
                if (actualTypes.isEmpty()) {
                    return@let
                }
                try {
                    paramsClazz = actualTypes[0] as Class<ViewModel>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        paramsClazz?.let {
            mViewModel = ViewModelProvider(this, vmFactory).get(it) as T
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Throws if onCreate left mViewModel unset.
        mViewModel.clearBindings()
    }

    fun vm(): T = mViewModel
}
