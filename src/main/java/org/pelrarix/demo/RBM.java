package org.pelrarix.demo;

import java.io.Serializable;
import java.util.Random;

/**
 * Holds the parameters of the model. The constructor only allocates: weights, biases and
 * activations all start at zero. weights, positive and negative are indexed [input][hidden].
 */
public class RBM implements Serializable {

    private static final long serialVersionUID = 558855445426703530L;

    public double[][]       positive;         /* The positive outer products. */
    public double[][]       negative;         /* The negative outer products. */

    public double[]         visible;                 /* The visible activations.     */
    public double[]         hidden;                   /* The hidden activations.      */

    public double[][]       weights;                  /* The weight matrix.           */
    public double[]         bias_h;              /* The hidden bias.             */
    public double[]         bias_v;               /* The visible bias             */

    public double           momentum;                /* The momentum to avoid getting into local minima */
    public double     epsilon;                 /* The adaption rate.           */
    public int        nInputs;                 /* The number of inputs.        */
    public int        nHidden;                 /* The number of hidden units.  */
    public Random           random;
    /* The used weight range and the range / 2 */
    public double           weight_range = 2.0;
    /**
     * Computed once from the default 2.0, giving 1.0. Assigning weight_range later does not update
     * it.
     */
    public double           weight_range_2 = weight_range / 2.0;

    public
    RBM(double             lambda,       /* The adaption rate.           */
               int        nHidden,           /* The number of hidden units.  */
               int        nInputs            /* The number of inputs.        */
    )
    {

        // The lambda argument is stored as epsilon.
        this.epsilon         = lambda;
        this.nInputs         = nInputs;
        this.nHidden         = nHidden;

        this.weights         = new double[nInputs][nHidden];
        this.hidden         =  new double[nHidden];
        this.visible         = new double[nInputs];

        this.positive       =  new double[nInputs][nHidden];
        this.negative       =  new double[nInputs][nHidden];
        this.bias_h          = new double[nHidden];
        this.bias_v          = new double[nInputs];

        // A fixed seed makes every instance draw the same random sequence.
        this.random =           new Random(267311834L);

        this.momentum = 0.9;

    }
}
