package com.example.model

// =========================================================
// REGISTRO DE PROTOCOLOS DE CONTINGENCIA PREDEFINIDOS
// =========================================================
object SecurityMatrixRegistry {

    /**
     * Five protocols, held in a read-only list that is built once, when the object is first
     * accessed. id and code are distinct in every entry, so either can act as a lookup
     * key; a new entry has to keep both unique. category is a plain string (PERIMETRAL,
     * ACCESOS, VIP_PROTECTION), so any match on it depends on exact spelling and case. Each
     * requiredImmediateActions list writes its step numbers 1 to 4 into the text itself, so reordering,
     * inserting or removing a step means renumbering the strings by hand. assignedUnits is one
     * comma-separated string; splitting on commas gives the role names, three for PROT-01.
     * PERIMETRAL and ACCESOS each hold two entries with different default levels, so the category
     * alone does not decide the threat level.
     */
    val defaultProtocols = listOf(
        ContingencyProtocol(
            id = "PROT-01",
            code = "PROT-INTRUSION-01",
            title = "Protocolo de Intrusión Perimetral Confirmada",
            targetThreatLevel = ThreatLevel.NARANJA_TACTICO,
            category = "PERIMETRAL",
            triggerCondition = "Corte de boyero eléctrico 8.4kV o salto de muro detectado por sensor o cámara térmica.",
            requiredImmediateActions = listOf(
                "1. Despachar de inmediato a Móvil Patrulla Moto 1 al sector afectado con reflector.",
                "2. Notificar a Garita de Acceso para frenar salidas vehiculares hasta verificación.",
                "3. Conmutar cámara fija perimetral hacia la coordenada de alerta con seguimiento PTZ.",
                "4. Si se confirma intruso armado, elevar de inmediato a DEFCON-1 (Rojo) y llamar a Policía."
            ),
            assignedUnits = "Móvil Moto 1, Garita Norte, Operador PTZ SOC"
        ),
        ContingencyProtocol(
            id = "PROT-02",
            code = "PROT-CORTE-BOYERO",
            title = "Protocolo de Caída de Tensión / Corte en Cerco Boyero",
            targetThreatLevel = ThreatLevel.AMARILLO_PRECAUCION,
            category = "PERIMETRAL",
            triggerCondition = "Alarma de boyero energizador cae por debajo de 3.5 kV por más de 10 segundos.",
            requiredImmediateActions = listOf(
                "1. Confirmar estado de alimentación eléctrica y encendido de grupo electrógeno auxiliar.",
                "2. Inspección visual por motorista en todo el trazado del alambrado olímpico.",
                "3. Descartar ramas caídas o animales mediante patrulla táctica a baja velocidad.",
                "4. Asentar novedad en el Libro Digital de Guardia con firma del supervisor."
            ),
            assignedUnits = "Móvil Patrulla Moto 2, Puesto Boyero Norte"
        ),
        ContingencyProtocol(
            id = "PROT-03",
            code = "PROT-DURESS-ACCESO",
            title = "Protocolo de Coacción / Asalto en Portería Principal",
            targetThreatLevel = ThreatLevel.ROJO_LOCKDOWN,
            category = "ACCESOS",
            triggerCondition = "Ingreso de PIN de Coacción Silenciosa por guardia o pulsación de pedal de asalto.",
            requiredImmediateActions = listOf(
                "1. Bloqueo automático remoto de portones vehiculares desde SOC Central.",
                "2. Activación encubierta de streaming de audio y video bodycam en cabina.",
                "3. Despacho silencioso de móvil de apoyo perimetral a distancia de contención (100m).",
                "4. Comunicación directa e inmediata con la Comisaría de Jurisdicción (Código 911 Prioridad 1)."
            ),
            assignedUnits = "Central SOC, Móvil Supervisión, Refuerzo QRF"
        ),
        ContingencyProtocol(
            id = "PROT-04",
            code = "PROT-FUGA-VEHICULAR",
            title = "Protocolo de Interceptación / Vehículo Sospechoso en Fuga",
            targetThreatLevel = ThreatLevel.NARANJA_TACTICO,
            category = "ACCESOS",
            triggerCondition = "Vehículo no autorizado traspasa barrera o ingresa pegado a otro vehículo (tailgating).",
            requiredImmediateActions = listOf(
                "1. Accionamiento de trampa de pincha-neumáticos o cierre de compuerta guillotina.",
                "2. Despacho de motorista táctico para seguimiento a distancia segura sin confrontación imprudente.",
                "3. Registro fotográfico de matrícula mediante OCR táctico de alta velocidad.",
                "4. Radiodifusión de marca, modelo y color por Canal VHF 2."
            ),
            assignedUnits = "Portería Principal, Patrulla Motorista, Garitas de Escape"
        ),
        ContingencyProtocol(
            id = "PROT-05",
            code = "PROT-VIP-EVAC",
            title = "Protocolo de Evacuación & Resguardo Residencial VIP",
            targetThreatLevel = ThreatLevel.ROJO_LOCKDOWN,
            category = "VIP_PROTECTION",
            triggerCondition = "Disparo de botón de pánico en residencia de dignatario o alerta de seguimiento hostil.",
            requiredImmediateActions = listOf(
                "1. Confinamiento de la comitiva en habitación de seguridad / zona blindada.",
                "2. Despliegue de escolta táctica en el perímetro inmediato de la vivienda.",
                "3. Aseguramiento del helipuerto táctico y despeje del Corredor Ruta 9.",
                "4. Enlace radial cifrado exclusivo en Canal VHF 5 (156.950 MHz)."
            ),
            assignedUnits = "Custodia VIP, Alfa-1 Blindada, Bravo-2 Escolta"
        )
    )
}
