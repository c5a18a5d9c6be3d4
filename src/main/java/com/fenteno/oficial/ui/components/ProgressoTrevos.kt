/*
 * Always draws three clover images side by side, 12dp apart, and dims the ones past
 * quantidadeAcertos to 30% alpha.
 */
package com.fenteno.oficial.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fenteno.oficial.R

/**
 * Três trevos, um aceso para cada prêmio igual já raspado (até 3).
 */
@Composable
fun ProgressoTrevos(quantidadeAcertos: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Index i is lit when i < quantidadeAcertos. A value of 2 lights the first two, 0 or a
        // negative value lights none, and 5 lights all three.
        repeat(3) { i ->
            Image(
                painter = painterResource(id = R.drawable.ic_trevo),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .alpha(if (i < quantidadeAcertos) 1f else 0.3f)
            )
        }
    }
}
