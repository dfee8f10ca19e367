/*
 * Keeps a seller's clients in a local DAO and sends new ones to the remote API. A new client is
 * written locally first, then uploaded with the same generated id, and any upload error is
 * ignored. Observing and removing use only the DAO, while buscarCadastrados asks only the server.
 */
package com.belrinia.app.data.repository

import com.belrinia.app.data.local.dao.ClienteDao
import com.belrinia.app.data.local.entity.ClienteEntity
import com.belrinia.app.data.remote.ApiService
import com.belrinia.app.data.remote.dto.ClienteDto
import com.belrinia.app.data.remote.dto.ClientesCadastradosResponse
import com.belrinia.app.util.chamarApi
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class ClienteRepository(
    private val dao: ClienteDao,
    private val api: ApiService
) {
    fun observarClientes(vendedorId: String): Flow<List<ClienteEntity>> =
        dao.observarClientes(vendedorId)

    suspend fun salvar(
        vendedorId: String,
        nome: String,
        telefone: String,
        endereco: String,
        observacoes: String,
        token: String
    ) {
        // A fresh UUID is made here and reused in the DTO, so the local row and the server record
        // share one id.
        val clienteLocal = ClienteEntity(
            id = UUID.randomUUID().toString(),
            vendedorId = vendedorId,
            nome = nome,
            telefone = telefone,
            endereco = endereco,
            observacoes = observacoes
        )
        // Saved before the network call, so if this throws, nothing is uploaded.
        dao.salvar(clienteLocal)
        // Falhas no envio ao servidor são ignoradas; o cliente já está salvo localmente.
        runCatching {
            api.criarCliente(
                "Bearer $token",
                ClienteDto(
                    id = clienteLocal.id,
                    nome = nome,
                    telefone = telefone,
                    endereco = endereco,
                    observacoes = observacoes
                )
            )
        }
    }

    suspend fun remover(id: String) {
        // Only the local row is deleted; no API call is made here.
        dao.remover(id)
    }

    suspend fun buscarCadastrados(token: String): Result<ClientesCadastradosResponse> {
        return chamarApi {
            api.listarClientesCadastrados("Bearer $token")
        }.fold(
            onSuccess = { response ->
                response.body()?.let { Result.success(it) }
                    ?: Result.failure(
                        Exception("Resposta inválida do servidor.")
                    )
            },
            onFailure = { Result.failure(it) }
        )
    }
}
