package org.zaldatec.shield.sdk.sign.seal.sealv3.sign.pdf;

import com.itextpdf.text.pdf.PdfObject;

/**
 * Indirect reference to a PdfObject, written as "number generation R".
 */
public class EzcaPdfIndirectReference extends PdfObject {
    /**
     * generation of the reference
     */
    protected int generation = 0;

    /**
     * number of the reference
     */
    protected int number = 0;

    protected EzcaPdfIndirectReference() {
        super(0);
    }

    /**
     * Constructs an <CODE>EzcaPdfIndirectReference</CODE>.
     *
     * @param type       ignored; the object type is always 0
     * @param number     the object number
     * @param generation the generation number
     */
    EzcaPdfIndirectReference(int type, int number, int generation) {
        // The PdfObject content is fixed here as "number generation R", e.g. (12, 0) → "12 0 R".
        // The type argument is ignored and the object type is always 0.
        super(0, number + " " + generation + " R");
        this.number = number;
        this.generation = generation;
    }

    /**
     * Constructs an <CODE>EzcaPdfIndirectReference</CODE> with generation 0.
     *
     * @param type    ignored; the object type is always 0
     * @param number  the object number
     */
    protected EzcaPdfIndirectReference(int type, int number) {
        this(type, number, 0);
    }

    /**
     * This constructor and the ones taking content leave number and generation at 0.
     */
    protected EzcaPdfIndirectReference(int type) {
        super(type);
    }

    /**
     * Constructs an <CODE>EzcaPdfIndirectReference</CODE>.
     *
     * @param type    type of the <CODE>PdfObject</CODE>
     * @param content the content
     */
    protected EzcaPdfIndirectReference(int type, String content) {
        super(type, content);
    }

    /**
     * Constructs an <CODE>EzcaPdfIndirectReference</CODE>.
     *
     * @param type  type of the <CODE>PdfObject</CODE>
     * @param bytes the content
     */
    protected EzcaPdfIndirectReference(int type, byte[] bytes) {
        super(type, bytes);
    }

    /**
     * Returns the number of the referenced <CODE>PdfObject</CODE>
     *
     * @return a number
     */
    public int getNumber() {
        return number;
    }

    /**
     * Returns the generation of the referenced <CODE>PdfObject</CODE>
     *
     * @return a generation
     */
    public int getGeneration() {
        return generation;
    }

    /**
     * Sets the object number.
     *
     * @param number the new object number
     */
    public void setNumber(int number) {
        // Only the field changes. Content set by the constructor keeps the old value; toString
        // rebuilds from the fields.
        this.number = number;
    }


    /**
     * Sets the generation.
     *
     * @param generation the generation
     */
    public void setGeneration(int generation) {
        // As with setNumber, only the field and toString change; stored content is not rebuilt.
        this.generation = generation;
    }

    @Override
    public String toString() {
        return number + " " + generation + " R";
    }
}
