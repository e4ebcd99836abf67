/*
 * Opens a window the size of the screen that draws one fuzzy tuple of a real variable against one
 * fuzzy tuple of a second variable, which runs on the vertical axis. The constructor stores tuple
 * 0 of each variable and quantity space 0 of each, found by label in Globals.gModel, and then
 * builds the frame. The inner panel reads those fields on every repaint. Each tuple point is
 * scaled linearly against the outer end of the first or last tuple of its quantity space. A list
 * of further variables is printed as lower-to-upper bound text beside the axes.
 */
package WeldaNia.Utilities;

import WeldaNia.Entities.FuzzyQSpace;
import WeldaNia.Entities.FuzzyTuple;
import WeldaNia.Entities.Variable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ComplexPlaneViewer {
    String mRealName;
    String mComplexName;
    /**
     * Their tuple 0 is read again on every paint, so the bound text shows each variable's tuple as
     * it is at repaint time.
     */
    Variable[] mVarsToPrint;
    FuzzyTuple mRealTuple;
    FuzzyTuple mComplexTuple;
    FuzzyQSpace mRealQS;
    FuzzyQSpace mComplexQS;
    /**
     * Screen size, set in displayComplexPlane before the panel is built; the ComplexPlane
     * constructor reads it, so it must not be null by then.
     */
    Dimension mDimension;
    JFrame mFrame;
    
    /**
     * Uses only tuple 0 and quantity space 0 of each variable, and opens the window as a side
     * effect of construction.
     */
    public ComplexPlaneViewer(Variable xiRealVar, Variable xiComplexVar, Variable[] xiVarsToPrint) {
        mRealName = xiRealVar.label();
        mComplexName = xiComplexVar.label();
        mRealTuple = xiRealVar.getTuple(0);
        mComplexTuple = xiComplexVar.getTuple(0);
        // The quantity space is looked up by the variable's label, so the model must hold a space
        // under that name.
        mRealQS = Globals.gModel.getQSpace(mRealName,0);
        mComplexQS = Globals.gModel.getQSpace(mComplexName,0);
        mVarsToPrint = xiVarsToPrint;
        displayComplexPlane();
    }
    
    private void displayComplexPlane()   {
        mFrame = new JFrame( );
        mFrame.setTitle( "Complex Plane" );
        mDimension=Toolkit.getDefaultToolkit().getScreenSize();
        mFrame.setSize(mDimension);
        mFrame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        mFrame.add(new ComplexPlane( ));
        mFrame.setVisible(true);
    }    
    
    /**
     * Fixed geometry: the horizontal axis sits at y=350 and the vertical axis at x=100. Vertical
     * values above zero map above y=350 and values below zero map below it, because screen y grows
     * downward.
     */
    protected class ComplexPlane extends JPanel {
        private int mRealAxisLeftX = 100;
        private int mRealAxisRightX;
        private int mRealAxisY;
        private int mImaginaryAxisX;
        private int mImaginaryAxisTopY;
        private int mImaginaryAxisBottomY;
        
       public ComplexPlane() {
            // Example: a 1920-pixel-wide screen gives a horizontal axis from x=100 to x=1820, a
            // length of 1720.
            mRealAxisRightX = mDimension.width - 100;
            mRealAxisY = 350;
            mImaginaryAxisX = 100;
            mImaginaryAxisTopY = 10;
            // Example: on a 1080-pixel-high screen the bottom is at y=980, so the half below zero
            // is 630 pixels and the half above is 340.
            mImaginaryAxisBottomY = mDimension.height - 100;
        }
        
        public void paint(Graphics g)   { 
           super.paint(g);
           setBackground(Color.WHITE);

           g.setColor(Color.BLACK);
           g.drawLine(mImaginaryAxisX, mImaginaryAxisTopY, mImaginaryAxisX, mImaginaryAxisBottomY);
           g.drawLine(mRealAxisLeftX, mRealAxisY, mRealAxisRightX, mRealAxisY);
           
           float lAxisLength;
           float lQSEndPoint;
           // The scale relies on the first tuple being the lowest and the last the highest; only
           // their outer ends are used.
           FuzzyTuple[] lRealTuples = mRealQS.tuples();
           FuzzyTuple[] lImaginaryTuples = mComplexQS.tuples();
           FuzzyTuple lRealMin = lRealTuples[0];
           FuzzyTuple lRealMax = lRealTuples[lRealTuples.length - 1];
           FuzzyTuple lComplexMin = lImaginaryTuples[0];
           FuzzyTuple lComplexMax = lImaginaryTuples[lImaginaryTuples.length - 1];
           
           //Do the axis for the real var first, to get its axis values
           lAxisLength = mRealAxisRightX - mRealAxisLeftX;
           // The outer end b+beta of the top tuple maps to the right end of the axis, and zero
           // maps to x=100. Example: with an end point of 10 and a length of 1720, a=5 gives
           // 5*1720/10+100 = 960.
           lQSEndPoint = lRealMax.b() + lRealMax.beta();
           int lDisplayRealA = (int)(mRealTuple.a() * lAxisLength / lQSEndPoint) + mRealAxisLeftX;
           int lDisplayRealB = (int)(mRealTuple.b() * lAxisLength / lQSEndPoint) + mRealAxisLeftX;
           int lDisplayRealAlpha = (int)((mRealTuple.a() - mRealTuple.alpha()) * lAxisLength / lQSEndPoint) + mRealAxisLeftX;
           int lDisplayRealBeta = (int)((mRealTuple.b() + mRealTuple.beta()) * lAxisLength / lQSEndPoint) + mRealAxisLeftX;
           // The trapezoid's feet a-alpha and b+beta sit on the axis, and its flat top from a to b
           // is DELTA (20) pixels above it.
           final int DELTA = 20;
           g.drawLine(lDisplayRealAlpha, mRealAxisY, lDisplayRealA, mRealAxisY - DELTA);
           g.drawLine(lDisplayRealA, mRealAxisY-DELTA, lDisplayRealB, mRealAxisY-DELTA);
           g.drawLine(lDisplayRealB, mRealAxisY-DELTA, lDisplayRealBeta, mRealAxisY);
           
           // All four labels are drawn at the height of the flat top, each at its own x.
           g.drawString(Float.toString(mRealTuple.a() - mRealTuple.alpha()),lDisplayRealAlpha,mRealAxisY - DELTA);
           g.drawString(Float.toString(mRealTuple.a()),lDisplayRealA,mRealAxisY - DELTA);
           g.drawString(Float.toString(mRealTuple.b()),lDisplayRealB,mRealAxisY - DELTA);
           g.drawString(Float.toString(mRealTuple.b() + mRealTuple.beta()),lDisplayRealBeta,mRealAxisY - DELTA);
           
           int lDisplayComplexA;
           int lDisplayComplexB;
           int lDisplayComplexAlpha;
           int lDisplayComplexBeta;

           // The branch is chosen by the two flags. With isPositive true and isNegative false, the
           // upper half is used, scaled by the top tuple. With the reverse, the lower half is
           // used, scaled by the bottom tuple. Otherwise each endpoint is placed by its own sign.
           if (mComplexTuple.isPositive() && !mComplexTuple.isNegative()) {
               lAxisLength = mRealAxisY - mImaginaryAxisTopY;
               lQSEndPoint = lComplexMax.b() + lComplexMax.beta();
               // Subtracting from mRealAxisY puts larger values higher. Example: a length of 340
               // and an end point of 20 put a=10 at 350-170 = 180.
               lDisplayComplexA = mRealAxisY - (int)(mComplexTuple.a() * lAxisLength / lQSEndPoint);
               lDisplayComplexB = mRealAxisY - (int)(mComplexTuple.b() * lAxisLength / lQSEndPoint);
               lDisplayComplexAlpha = mRealAxisY - (int)((mComplexTuple.a() - mComplexTuple.alpha()) * lAxisLength / lQSEndPoint);
               lDisplayComplexBeta = mRealAxisY - (int)((mComplexTuple.b() + mComplexTuple.beta()) * lAxisLength / lQSEndPoint);
           }
           else if (!mComplexTuple.isPositive() && mComplexTuple.isNegative()) {
               lAxisLength = mImaginaryAxisBottomY - mRealAxisY;
               // The end point a-alpha of the lowest tuple is negative, so value/end point is
               // positive for negative values and adding moves the point down. Example: an end
               // point of -10 and a length of 630 put a=-5 at 315+350 = 665.
               lQSEndPoint = lComplexMin.a() - lComplexMin.alpha();
               lDisplayComplexA = (int)(mComplexTuple.a() * lAxisLength / lQSEndPoint + mRealAxisY);
               lDisplayComplexB = (int)(mComplexTuple.b() * lAxisLength / lQSEndPoint + mRealAxisY);
               lDisplayComplexAlpha =(int)((mComplexTuple.a() - mComplexTuple.alpha()) * lAxisLength / lQSEndPoint + mRealAxisY);
               lDisplayComplexBeta =(int)((mComplexTuple.b() + mComplexTuple.beta()) * lAxisLength / lQSEndPoint + mRealAxisY);   
           }
           else {
               final int lPosAxisLength = mRealAxisY - mImaginaryAxisTopY;
               final int lNegAxisLength = mImaginaryAxisBottomY - mRealAxisY;
               final float lQSPosEndPoint = lComplexMax.b() + lComplexMax.beta();
               final float lQSNegEndPoint = lComplexMin.a() - lComplexMin.alpha();
               // In the mixed case, a-alpha goes on the same half as a, and b+beta on the same
               // half as b, whichever side of zero they themselves fall on.
               if (mComplexTuple.a() > 0) {
                   lDisplayComplexA =  mRealAxisY - (int)(mComplexTuple.a() * lPosAxisLength  / lQSPosEndPoint);
                   lDisplayComplexAlpha = mRealAxisY - (int)((mComplexTuple.a() - mComplexTuple.alpha()) * lPosAxisLength / lQSPosEndPoint); 
               }
               else {
                   lDisplayComplexA = (int)(mComplexTuple.a() * lNegAxisLength / lQSNegEndPoint + mRealAxisY);
                   lDisplayComplexAlpha =(int)((mComplexTuple.a() - mComplexTuple.alpha()) * lNegAxisLength / lQSNegEndPoint + mRealAxisY);   
               }
               if (mComplexTuple.b() > 0) {
                   lDisplayComplexB =  mRealAxisY - (int)(mComplexTuple.b() * lPosAxisLength / lQSPosEndPoint);
                   lDisplayComplexBeta = mRealAxisY - (int)((mComplexTuple.b() + mComplexTuple.beta()) * lPosAxisLength / lQSPosEndPoint);  
               }
               else {
                   lDisplayComplexB = (int)(mComplexTuple.b() * lNegAxisLength / lQSNegEndPoint + mRealAxisY);
                   lDisplayComplexBeta =(int)((mComplexTuple.b() + mComplexTuple.beta()) * lNegAxisLength / lQSNegEndPoint + mRealAxisY);                   
               }
           }
           
           //AXIS
           g.drawLine(mImaginaryAxisX, lDisplayComplexAlpha, mImaginaryAxisX - DELTA, lDisplayComplexA);         
           // The vertical trapezoid has its feet on the axis at x=100 and its top edge at x=80;
           // the labels sit to the right, at x=120.
           g.drawString(Float.toString(mComplexTuple.a() - mComplexTuple.alpha()),mImaginaryAxisX + DELTA,lDisplayComplexAlpha);
           g.drawLine(mImaginaryAxisX - DELTA, lDisplayComplexA, mImaginaryAxisX - DELTA, lDisplayComplexB);
           g.drawString(Float.toString(mComplexTuple.a()),mImaginaryAxisX + DELTA,lDisplayComplexA);

           g.drawLine(mImaginaryAxisX - DELTA, lDisplayComplexB, mImaginaryAxisX, lDisplayComplexBeta);
           g.drawString(Float.toString(mComplexTuple.b()),mImaginaryAxisX + DELTA,lDisplayComplexB);
           g.drawString(Float.toString(mComplexTuple.b() + mComplexTuple.beta()),mImaginaryAxisX + DELTA,lDisplayComplexBeta);

           //in rectangle
           if (mComplexTuple.a() > 0) {
               // When a>0, joins the (a-alpha, a-alpha) point to the (a, a) point; otherwise it
               // pairs the real a-alpha and a with the vertical b+beta and b.
               g.drawLine(lDisplayRealAlpha, lDisplayComplexAlpha,lDisplayRealA, lDisplayComplexA);
           }
           else {
               g.drawLine(lDisplayRealAlpha, lDisplayComplexBeta,lDisplayRealA, lDisplayComplexB);
           }

           g.setColor(Color.BLACK);
           // Mirrors the left edge: it uses the matching pair when b>0 and the crossed pair
           // otherwise.
           if (mComplexTuple.b() > 0) {
               g.drawLine(lDisplayRealBeta, lDisplayComplexBeta,lDisplayRealB, lDisplayComplexB);
           }
           else {
               g.drawLine(lDisplayRealBeta, lDisplayComplexAlpha,lDisplayRealB, lDisplayComplexA);
           }
           // The red segment joins the two cores; when a<0 it runs from (a, b) to (b, a), which
           // flips its slope.
           g.setColor(Color.RED);
           if (mComplexTuple.a() < 0) {
               g.drawLine(lDisplayRealA, lDisplayComplexB,lDisplayRealB, lDisplayComplexA);
           }
           else {
               g.drawLine(lDisplayRealA, lDisplayComplexA,lDisplayRealB, lDisplayComplexB);
           }

           // The vertical variable's name goes left of the top of its axis, and the real
           // variable's name goes just past the right end of the horizontal axis.
           g.drawString(mComplexName, mRealAxisLeftX - 50, mImaginaryAxisTopY);
           g.drawString(mRealName, mRealAxisRightX + 1, mRealAxisY);

           // Lines are stacked 20 pixels apart on the side away from the tuple: below the
           // horizontal axis when isPositive holds, above it otherwise. Each line shows a-alpha
           // ... b+beta of tuple 0.
           if (mComplexTuple.isPositive()) {         
               for (int i = 0; i < mVarsToPrint.length; i++) {
                   Variable v = mVarsToPrint[i];
                   g.drawString(v.label() + " = " + (v.getTuple(0).a() - v.getTuple(0).alpha()) + " ... " + (v.getTuple(0).b() + v.getTuple(0).beta()), mImaginaryAxisX + 100, mRealAxisY + ((i+1) * 20));
               }
           }
           else {
               for (int i = 0; i < mVarsToPrint.length; i++) {
                   Variable v = mVarsToPrint[i];
                   g.drawString(v.label() + " = " + (v.getTuple(0).a() - v.getTuple(0).alpha()) + " ... " + (v.getTuple(0).b() + v.getTuple(0).beta()), mImaginaryAxisX + 100, mRealAxisY - ((i+1) * 20));
               }              
           }
       }
    }
}
