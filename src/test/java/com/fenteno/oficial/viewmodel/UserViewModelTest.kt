package com.fenteno.oficial.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenteno.oficial.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UserViewModelTest {

    @Test fun calcularNovaResolucaoLimitaOLadoMaior() {
        TestSupport.preparar() // the settings point at the stand-in before RetrofitInstance is built
        val vm = UserViewModel(ApplicationProvider.getApplicationContext<Application>())
        assertEquals(1080 to 810, vm.calcularNovaResolucao(4000, 3000, 1080))
        assertEquals(810 to 1080, vm.calcularNovaResolucao(3000, 4000, 1080))
        assertEquals(1080 to 1080, vm.calcularNovaResolucao(2000, 2000, 1080))
        assertEquals(800 to 600, vm.calcularNovaResolucao(800, 600, 1080))
    }
}
