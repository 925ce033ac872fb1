/*
 * Names the protractor image for each layout; toString returns that name instead of the constant's
 * name.
 */
package com.raldevex.PointAndPlay.model;

public enum ProtractorImageName {
    LEFT_90("protractor_90_left"), RIGHT_90("protractor_90_right"), FULL_180("protractor_180");

    private String m_name;
    ProtractorImageName(String name){
        m_name = name;
    }

    @Override
    public String toString(){
        return m_name;
    }

}
