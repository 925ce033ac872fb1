/*
 * Maps each polarization-angle diagram to a resource-style name, which toString returns. UNDEFINED
 * maps to an empty string.
 */
package com.raldevex.PointAndPlay.model;

public enum PolarizationAngleDiagramType {
    UNDEFINED(""),
    A1("antenna_diagram_a1"), A2("antenna_diagram_a2"), A3("antenna_diagram_a3"),
    B1("antenna_diagram_b1"), B2("antenna_diagram_b2"), B3("antenna_diagram_b3"),
    B4("antenna_diagram_b4");

    private String m_type;
    PolarizationAngleDiagramType(String type) {
        m_type = type;
    }

    @Override
    public String toString(){
        return m_type;
    }
}
